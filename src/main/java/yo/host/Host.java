/*
 * onCreate sets up process-wide state in an order that later steps rely on. The getters then serve
 * the model, remote config, background monitor and weather download manager. Two preference
 * switches announce changes on their dispatchers, and callbacks for ready and finished work land
 * on the main thread. WorkManager receives a default configuration.
 */
package yo.host;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewConfiguration;

import androidx.work.Configuration;

import core.data.location.server.config.LocationServerConfig;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import rs.lib.DisplayParams;
import rs.lib.mp.Action;
import rs.lib.mp.AppContext;
import rs.lib.mp.MainExecutor;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventDispatcher;

import yo.app.R;
import yo.host.config.RemoteConfig;
import yo.host.job.WeatherDownloadManager;
import yo.host.model.HostModel;

/** The Application: holds the model, the remote config and the background download manager. */
public class Host extends Application implements Configuration.Provider {
   private static Host instance;
   public final EventDispatcher<Event> onOngoingNotificationSwitch = new EventDispatcher<>();
   public final EventDispatcher<Event> onWallpaperInstalledSwitch = new EventDispatcher<>();
   private SharedPreferences prefs;
   private HostModel model;
   private RemoteConfig remoteConfig;
   private BackgroundMonitor backgroundMonitor;
   private WeatherDownloadManager downloadManager;

   public static Host getInstance() {
      return instance;
   }

   @Override
   public void onCreate() {
      super.onCreate();
      // Both are set first, so anything the later steps construct can already reach them.
      instance = this;
      AppContext.setContext(this);
      DisplayParams.dpi = getResources().getDisplayMetrics().densityDpi;
      // The touch slop, in pixels for this screen's density, becomes the drag threshold.
      DisplayParams.MIN_DRAG_DISTANCE = ViewConfiguration.get(this).getScaledTouchSlop();
      // This must precede remoteConfig.load(), whose task builds its URL from this value.
      LocationServerConfig.url = getString(R.string.location_server_url);
      prefs = getSharedPreferences("host", MODE_PRIVATE);
      // Registered before any activity starts, so the started count begins correct.
      backgroundMonitor = new BackgroundMonitor(this);
      model = new HostModel(this);
      remoteConfig = new RemoteConfig();
      // This returns at once. The fetch runs on its own thread, and the defaults stay until it
      // succeeds.
      remoteConfig.load();
      downloadManager = new WeatherDownloadManager();
      downloadManager.registerListeners();
   }

   @Override
   public Configuration getWorkManagerConfiguration() {
      return new Configuration.Builder().build();
   }

   public Context getContext() {
      return this;
   }

   public HostModel getModel() {
      return model;
   }

   public boolean isModelLoaded() {
      return model != null;
   }

   public RemoteConfig getRemoteConfig() {
      return remoteConfig;
   }

   public BackgroundMonitor getBackgroundMonitor() {
      return backgroundMonitor;
   }

   public WeatherDownloadManager getDownloadManager() {
      return downloadManager;
   }

   public boolean isNotificationEnabled() {
      return prefs.getBoolean("notification", false);
   }

   public void setNotificationEnabled(boolean value) {
      // apply() updates the in-memory value at once and writes to disk later, so listeners that
      // read isNotificationEnabled see the new value. The event fires even when the value did not
      // change.
      prefs.edit().putBoolean("notification", value).apply();
      onOngoingNotificationSwitch.dispatch(new Event());
   }

   public boolean isWallpaperEnabled() {
      return prefs.getBoolean("wallpaper", false);
   }

   public void setWallpaperEnabled(boolean value) {
      prefs.edit().putBoolean("wallpaper", value).apply();
      onWallpaperInstalledSwitch.dispatch(new Event());
   }

   /** The model loads in onCreate, so the action runs at once on the main thread, or is posted there. */
   public String onHostReady(Action action) {
      // This uses execute, not post, so on the main thread the action runs before this method
      // returns. The returned string is fixed.
      MainExecutor.get().execute(action::run);
      return "Host.onHostReady";
   }

   /** Saves what the work changed in the model, then calls back on the main thread. */
   public void onWorkFinished(Function0<Unit> callback) {
      model.save();
      // model.save() runs first on the caller's thread. The callback is always posted, even when
      // called from the main thread.
      MainExecutor.get().post(callback);
   }
}
