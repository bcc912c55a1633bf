/*
 * Exercises background weather and location-info downloads end to end under Robolectric, with
 * TestHost as the application so WorkManager runs every work and task inline on the calling
 * thread. A separate JVM process serves location and weather requests for the whole class, and
 * setUp points LocationServerConfig.url at it before each test. Tests enqueue work, add widgets or
 * start WeatherJobService, then poll with await while idling the main looper and read
 * WorkManager's unique-work infos by name. After each test the WorkManager singletons are closed
 * and cleared so the next test's Application builds its own.
 */
package yo.host.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import android.app.job.JobParameters;
import android.os.PersistableBundle;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowJobService;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import core.data.location.server.config.LocationServerConfig;

import model.data.weather.api.load.WeatherLoader;
import model.data.weather.api.load.WeatherRequest;
import model.data.weather.api.load.response.WeatherResponse;

import yo.host.Host;
import yo.lib.mp.model.location.LocationManager;
import yo.widget.WidgetInfo;

/**
 * Runs the app's Host with WorkManager on inline executors against the stand-in server of
 * stubs/server, started once on a free port.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackgroundTest.TestHost.class)
public class BackgroundTest {
   /**
    * Base URL of the server process, ending in a slash; set once in startServer and copied into
    * LocationServerConfig.url before every test.
    */
   static String serverUrl;
   private static Process server;

   /**
    * Runnable::run for both executors means works and WorkManager's internal tasks execute on
    * whichever thread triggers them, so state changes become visible without a background pool.
    */
   public static class TestHost extends Host {
      @Override
      public Configuration getWorkManagerConfiguration() {
         return new Configuration.Builder().setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
      }
   }

   @BeforeClass
   public static void startServer() throws Exception {
      // Binding port 0 lets the OS pick a free port; the socket is closed at once so the child
      // process can bind the same port.
      int port;
      try (ServerSocket socket = new ServerSocket(0)) {
         port = socket.getLocalPort();
      }
      // Starts a single-file Java program with the same JVM that runs the tests, passing the port
      // as its argument; stderr is merged so one reader sees all output.
      server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/LocationServer.java", "" + port)
              .redirectErrorStream(true).start();
      // Blocks until the child writes its first line, so tests only start after the server has
      // produced output; the line itself is discarded.
      new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
      serverUrl = "http://127.0.0.1:" + port + "/";
   }

   @AfterClass
   public static void stopServer() {
      server.destroy();
   }

   @Before
   public void setUp() {
      // Needed before every test because downloadManagerRules and other tests may repoint the URL
      // to their own HttpServer.
      LocationServerConfig.url = serverUrl;
   }

   /** Gives Robolectric's network the capabilities that NetworkType.CONNECTED needs. */
   static void connect() {
      ConnectivityManager cm = Host.getInstance().getSystemService(ConnectivityManager.class);
      NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
      shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
      shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
      // Tests that never call connect, such as the pending tokyo case, rely on the missing
      // capabilities to keep CONNECTED-constrained works enqueued.
      shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
   }

   /** WorkManager's singleton outlives the test's Application: close it and forget it. */
   @After
   public void resetWorkManager() throws Exception {
      // The two static field names are read by reflection; if WorkManagerImpl names them
      // differently, getDeclaredField throws NoSuchFieldException in every tearDown.
      WorkManagerImpl.getInstance(Host.getInstance()).getWorkDatabase().close();
      for (String name : new String[] {"sDelegatedInstance", "sDefaultInstance"}) {
         Field field = WorkManagerImpl.class.getDeclaredField(name);
         field.setAccessible(true);
         field.set(null, null);
      }
   }

   /**
    * Polls at most 500 rounds of idling the main looper and sleeping 10 ms, about five seconds;
    * the condition is checked once more after the loop, so success in the last round still passes.
    */
   static void await(BooleanSupplier condition) throws InterruptedException {
      for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
         shadowOf(Looper.getMainLooper()).idle();
         Thread.sleep(10);
      }
      assertTrue("condition not met in time", condition.getAsBoolean());
   }

   static List<WorkInfo> works(String uniqueName) {
      try {
         // Blocks on the returned future; checked exceptions are wrapped so the helper can be
         // called from BooleanSupplier lambdas. Callers read index 0, assuming one work per unique
         // name.
         return WorkManager.getInstance(Host.getInstance()).getWorkInfosForUniqueWork(uniqueName).get();
      } catch (Exception e) {
         throw new RuntimeException(e);
      }
   }

   /** Run once and back in the queue: a work's run attempt count goes up when it starts. */
   static boolean retried(String uniqueName) {
      // With no work yet under the name, get(0) throws and the exception escapes await instead of
      // polling again. ENQUEUED with one attempt means exactly one run ended in a retry.
      WorkInfo info = works(uniqueName).get(0);
      return info.getState() == WorkInfo.State.ENQUEUED && info.getRunAttemptCount() == 1;
   }

   static WorkInfo.State state(String uniqueName) {
      List<WorkInfo> infos = works(uniqueName);
      // Null when nothing was ever enqueued under the name, which the tokyo forecast assertion
      // relies on.
      return infos.isEmpty() ? null : infos.get(0).getState();
   }

   private static LocationManager locations() {
      return Host.getInstance().getModel().getLocationManager();
   }

   private static WeatherResponse weather(String locationId) {
      // Null until something has loaded the location's current weather;
      // weatherWorkerLoadsWeatherAndRetriesOnServerError polls on that.
      return WeatherLoader.getInstance().load(new WeatherRequest(locationId, "current"), false);
   }

   private static String clientItem(String uniqueName) {
      String id = works(uniqueName).get(0).getId().toString();
      // Reads the input Data stored in the work database for the first work's id; the tests
      // observe notification, widget and wallpaper as values.
      return WorkManagerImpl.getInstance(Host.getInstance()).getWorkDatabase().workSpecDao().getWorkSpec(id).input.getString("clientItem");
   }

   private static JobParameters job(int jobId, String locationId) {
      PersistableBundle extras = new PersistableBundle();
      extras.putString("locationId", locationId);
      extras.putString("requestId", "current");
      extras.putString("clientItem", "notification");
      // Only jobId and the extras are filled; the other constructor arguments are nulls, zero and
      // false. A null locationId is stored as a key with a null value.
      return new JobParameters(null, null, jobId, extras, null, null, 0, false, false, false, null, null, null);
   }

   private static ShadowJobService startJob(JobParameters params) {
      // Built through Robolectric's service lifecycle so the service has a Context; onStartJob is
      // called directly, and the returned shadow records what the service later passes to
      // jobFinished.
      WeatherJobService service = Robolectric.buildService(WeatherJobService.class).create().get();
      service.onStartJob(params);
      return (ShadowJobService) Shadow.extract(service);
   }

   @Test
   public void locationInfoWorkerDownloadsInfoAndRetriesUnknownIds() throws Exception {
      // Without connect the CONNECTED constraint keeps paris enqueued and the await times out.
      connect();
      DownloadLocationInfoWorker.enqueue("paris", "tv");
      await(() -> state("paris") == WorkInfo.State.SUCCEEDED);
      assertEquals("Paris", locations().getLocationName("paris"));
      // An id the server does not resolve is expected to make the worker ask for a retry rather
      // than fail.
      DownloadLocationInfoWorker.enqueue("nowhere", "tv");
      await(() -> retried("nowhere"));
   }

   @Test
   public void locationInfoWorkerKeepsPendingWorkAndFailsWithoutClientItem() throws Exception {
      // No connect yet, so tokyo cannot run; enqueuing it again must keep the existing work, one
      // entry with the same id, rather than replace it.
      DownloadLocationInfoWorker.enqueue("tokyo", "tv");
      WorkInfo first = works("tokyo").get(0);
      DownloadLocationInfoWorker.enqueue("tokyo", "tv");
      assertEquals(1, works("tokyo").size());
      assertEquals(first.getId(), works("tokyo").get(0).getId());
      // With the network up, a null client item makes the worker end FAILED instead of retrying.
      connect();
      DownloadLocationInfoWorker.enqueue("cairo", null);
      await(() -> state("cairo") == WorkInfo.State.FAILED);
   }

   @Test
   public void downloadManagerFollowsNotificationAndWidgets() throws Exception {
      Host host = Host.getInstance();
      // Enabling the notification is expected to enqueue both current and forecast downloads for
      // london, the home location, tagged notification.
      host.setNotificationEnabled(true);
      assertEquals("notification", clientItem("weather_download:london/current"));
      assertEquals(WorkInfo.State.ENQUEUED, state("weather_download:london/forecast"));
      assertTrue(host.getDownloadManager().isNotificationAllowed());
      assertTrue(host.getDownloadManager().isForecastAllowed());
      // Widgets add downloads for their own locations tagged widget: paris with layout 3 gets a
      // forecast work, tokyo with layout 1 only a current one, and the padded " tokyo " id appears
      // trimmed in the work name.
      host.getModel().getWidgets().add(new WidgetInfo("paris", 3));
      host.getModel().getWidgets().add(new WidgetInfo(" tokyo ", 1));
      assertEquals("widget", clientItem("weather_download:paris/forecast"));
      assertEquals(WorkInfo.State.ENQUEUED, state("weather_download:tokyo/current"));
      assertNull(state("weather_download:tokyo/forecast"));
      // Turning the notification off cancels the home location's work but leaves the widget-owned
      // paris work enqueued.
      host.setNotificationEnabled(false);
      assertEquals(WorkInfo.State.CANCELLED, state("weather_download:london/current"));
      assertEquals(WorkInfo.State.ENQUEUED, state("weather_download:paris/current"));
      assertFalse(host.getDownloadManager().isNotificationAllowed());
   }

   @Test
   public void downloadManagerRules() throws Exception {
      Host host = Host.getInstance();
      // Wallpaper wins over notification when both are on
      host.getSharedPreferences("host", 0).edit().putBoolean("notification", true).commit();
      host.setWallpaperEnabled(true);
      assertEquals("wallpaper", clientItem("weather_download:london/current"));
      // A widget on "#home" allows the notification and, with layout 6, the forecast
      host.setWallpaperEnabled(false);
      host.setNotificationEnabled(false);
      host.getModel().getWidgets().add(new WidgetInfo("#home", 6));
      assertTrue(host.getDownloadManager().isForecastAllowed());
      assertEquals(WorkInfo.State.ENQUEUED, state("weather_download:london/forecast"));
      // The remote config can disable the manager: every unfinished work is cancelled
      HttpServer config = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      config.createContext("/remote_config", exchange -> {
         byte[] body = ("aggressive_background_download_allowed=true\n"
                 + "disable_job_controller_if_aggressive_background_download_allowed=true\n").getBytes();
         exchange.sendResponseHeaders(200, body.length);
         exchange.getResponseBody().write(body);
         exchange.close();
      });
      config.start();
      LocationServerConfig.url = "http://127.0.0.1:" + config.getAddress().getPort() + "/";
      host.getRemoteConfig().load();
      // Polled because the cancellation follows the asynchronous remote config load.
      await(() -> state("weather_download:london/forecast") == WorkInfo.State.CANCELLED);
      config.stop(0);
   }

   @Test
   public void weatherWorkerLoadsWeatherAndRetriesOnServerError() throws Exception {
      connect();
      // Adding a widget alone schedules the sydney current download, and with the network
      // connected it runs against the server, whose reply carries the id stub.
      Host.getInstance().getModel().getWidgets().add(new WidgetInfo("sydney", 1));
      await(() -> weather("sydney") != null);
      assertEquals("stub", weather("sydney").getId());
      // After success the work is ENQUEUED again with zero attempts, as WorkManager shows a
      // periodic work between runs, unlike the one-attempt state retried() detects.
      await(() -> state("weather_download:sydney/current") == WorkInfo.State.ENQUEUED);
      assertEquals(0, works("weather_download:sydney/current").get(0).getRunAttemptCount());
      Host.getInstance().getModel().getWidgets().add(new WidgetInfo("atlantis", 1));
      // A location the server answers with an error is expected to leave the work retried and an
      // error result stored in the loader.
      await(() -> retried("weather_download:atlantis/current"));
      assertTrue(weather("atlantis").isError());
   }

   @Test
   public void jobServiceLoadsWeather() throws Exception {
      ShadowJobService job = startJob(job(1, "reykjavik"));
      await(job::getIsJobFinished);
      // A successful load finishes the job without asking for a reschedule.
      assertFalse(job.getIsRescheduleNeeded());
      assertEquals("stub", weather("reykjavik").getId());
   }

   @Test
   public void jobServiceRules() throws Exception {
      // A load error asks for a reschedule
      ShadowJobService failed = startJob(job(2, "nowhere"));
      await(failed::getIsJobFinished);
      assertTrue(failed.getIsRescheduleNeeded());
      // A second job for a location already loading ends at once
      ShadowJobService first = startJob(job(3, "cairo"));
      // Started while the first cairo load is still running, so the second job finishes at once;
      // the first must still finish on its own afterwards.
      ShadowJobService second = startJob(job(4, "cairo"));
      assertTrue(second.getIsJobFinished());
      assertFalse(second.getIsRescheduleNeeded());
      await(first::getIsJobFinished);
      // No locationId: the schedule is rebuilt and the job ends without retry
      ShadowJobService empty = startJob(job(5, null));
      assertTrue(empty.getIsJobFinished());
      assertFalse(empty.getIsRescheduleNeeded());
      // onStopJob cancels the running load
      WeatherJobService service = Robolectric.buildService(WeatherJobService.class).create().get();
      JobParameters params = job(6, "tokyo");
      service.onStartJob(params);
      // Checked right after onStartJob returns, so for this to hold the load must still be in
      // flight.
      assertTrue(WeatherLoader.isLoading("tokyo", "current", null));
      service.onStopJob(params);
      assertFalse(WeatherLoader.isLoading("tokyo", "current", null));
      // "#home" goes through LocationManager.requestWeather, then loads the home location
      locations().setLocationName("london", "London");
      ShadowJobService home = startJob(job(7, "#home"));
      await(home::getIsJobFinished);
      assertFalse(home.getIsRescheduleNeeded());
      assertEquals("stub", weather("london").getId());
   }
}
