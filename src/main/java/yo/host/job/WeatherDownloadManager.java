/*
 * Keeps the set of WorkManager weather-download works in line with what the app shows: the ongoing
 * notification, the wallpaper and the widgets. Every listener set up in registerListeners calls
 * scheduleJobs. scheduleJobs builds a map of the needed location and request pairs, cancels
 * unfinished works tagged "weather_download" that are not needed, and enqueues each needed pair
 * through WeatherDownloadWorker. The same pass recomputes allowNotification and allowForecast for
 * the two getters. Remote config can turn the manager off, and then every unfinished tagged work
 * is cancelled.
 */
package yo.host.job;

import android.annotation.TargetApi;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import base.android.Log;

import rs.lib.mp.DebugUtils;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

import yo.host.Host;
import yo.host.config.RemoteConfig;
import yo.host.model.HostModel;
import yo.host.model.features.FeatureFlags;
import yo.lib.model.repository.Options;
import yo.lib.mp.model.location.LocationIds;
import yo.lib.mp.model.location.LocationManager;
import yo.widget.WidgetInfo;

@TargetApi(21)
public final class WeatherDownloadManager {
   /**
    * Reset to false at the start of each enabled pass. It becomes true when the notification or
    * wallpaper is on, or when a widget shows "#home". A disabled pass returns first, so the value
    * from the last enabled pass stays.
    */
   private boolean allowNotification;
   private boolean allowForecast;
   /**
    * Starts true; only remoteConfigListener changes it.
    */
   private boolean enabled = true;
   private final EventListener<Event> ongoingNotificationListener = new EventListener<Event>() {
      @Override
      public void onEvent(Event event) {
         Log.i("onOngoingNotificationSwitch(), b=" + Host.getInstance().isNotificationEnabled());
         WeatherDownloadManager.this.scheduleJobs();
      }
   };
   private final EventListener<Event> wallpaperListener = new EventListener<Event>() {
      @Override
      public void onEvent(Event event) {
         Log.i("onWallpaperInstalledSwitch(), b=" + Host.getInstance().isWallpaperEnabled());
         WeatherDownloadManager.this.scheduleJobs();
      }
   };
   private final EventListener<Object> widgetListener = new EventListener<Object>() {
      @Override
      public void onEvent(Object event) {
         Log.i("onWidgetInfosChange()");
         WeatherDownloadManager.this.scheduleJobs();
      }
   };
   private final EventListener<Event> remoteConfigListener = new EventListener<Event>() {
      @Override
      public void onEvent(Event event) {
         RemoteConfig remoteConfig = Host.getInstance().getRemoteConfig();
         // Disabled only when aggressive background download is allowed and the config flag is
         // also set; either one alone keeps the manager on.
         boolean disabled = remoteConfig.isAggressiveBackgroundDownloadAllowed()
                 && remoteConfig.getBoolean("disable_job_controller_if_aggressive_background_download_allowed");
         WeatherDownloadManager.this.enabled = !disabled;
         WeatherDownloadManager.this.scheduleJobs();
      }
   };
   private final EventListener<Event> optionsListener = new EventListener<Event>() {
      @Override
      public void onEvent(Event event) {
         WeatherDownloadManager.this.scheduleJobs();
      }
   };

   /**
    * Logs the "weather_download:" tags of unfinished works; future.get() blocks until WorkManager
    * answers.
    */
   private final void printWorkInfoSet(ListenableFuture<List<WorkInfo>> future) throws InterruptedException, ExecutionException {
      DebugUtils.log("running download works...");
      for (WorkInfo info : future.get()) {
         if (info.getState().isFinished()) {
            continue;
         }
         for (String tag : info.getTags()) {
            if (tag.startsWith("weather_download:")) {
               DebugUtils.log(tag);
            }
         }
      }
   }

   private final void scheduleJobs() {
      try {
         WorkManager workManager = WorkManager.getInstance(Host.getInstance().getContext());
         LocationManager locationManager = Host.getInstance().getModel().getLocationManager();
         // This query is read with get() up to three times below, and each call blocks the calling
         // thread.
         ListenableFuture<List<WorkInfo>> future = workManager.getWorkInfosByTag("weather_download");
         // When disabled, every unfinished work is cancelled.
         if (!this.enabled) {
            for (WorkInfo info : future.get()) {
               if (!info.getState().isFinished()) {
                  workManager.cancelWorkById(info.getId());
               }
            }
            return;
         }
         HostModel model = Host.getInstance().getModel();
         HashMap<String, WorkKey> workKeys = new HashMap<>();
         boolean notificationEnabled = Host.getInstance().isNotificationEnabled();
         boolean wallpaperEnabled = Host.getInstance().isWallpaperEnabled();
         this.allowNotification = false;
         this.allowForecast = false;
         if (notificationEnabled || wallpaperEnabled) {
            String clientItem;
            // The wallpaper takes precedence, so with both on the clientItem is "wallpaper".
            if (wallpaperEnabled) {
               clientItem = "wallpaper";
            } else {
               if (!notificationEnabled) {
                  throw new IllegalStateException("Unexpected clientItem");
               }
               clientItem = "notification";
            }
            this.allowNotification = true;
            // Home keys go in before the widgets, so a widget whose resolved id equals the home id
            // reuses this entry and keeps its clientItem, for example "wallpaper" rather than
            // "widget".
            WorkKey currentKey = new WorkKey(locationManager.resolveHomeId(), "current", clientItem);
            workKeys.put(currentKey.getKey(), currentKey);
            if (FeatureFlags.isForecastEnabled()) {
               this.allowForecast = true;
               WorkKey forecastKey = new WorkKey(locationManager.resolveHomeId(), "forecast", clientItem);
               workKeys.put(forecastKey.getKey(), forecastKey);
            }
         }
         List<WidgetInfo> widgets = model.getWidgets().getInfos();
         int size = widgets.size();
         for (int i = 0; i < size; i++) {
            WidgetInfo widget = widgets.get(i);
            // Compares the raw widget locationId, before normalize.
            boolean isHome = "#home".equals(widget.locationId);
            if (isHome) {
               this.allowNotification = true;
            }
            String resolvedId = locationManager.resolveId(LocationIds.normalize(widget.locationId));
            if (resolvedId == null) {
               // This unchecked exception passes through the catch below unchanged.
               throw new IllegalStateException("Required value was null.");
            }
            String currentKey = resolvedId + "/current";
            WorkKey current = workKeys.get(currentKey);
            // An existing entry is kept, so the first clientItem stored for a key wins.
            workKeys.put(currentKey, current == null ? new WorkKey(resolvedId, "current", "widget") : current);
            int layoutId = widget.layoutId;
            // These widget layouts also show the forecast
            if (layoutId == 3 || layoutId == 6) {
               if (isHome) {
                  this.allowForecast = true;
               }
               String forecastKey = resolvedId + "/forecast";
               WorkKey forecast = workKeys.get(forecastKey);
               if (forecast == null) {
                  forecast = new WorkKey(resolvedId, "forecast", "widget");
               }
               workKeys.put(forecastKey, forecast);
            }
         }
         // Keep the works that are still needed, cancel the others
         Set<UUID> neededIds = new LinkedHashSet<>();
         for (Map.Entry<String, WorkKey> entry : workKeys.entrySet()) {
            WorkKey key = entry.getValue();
            Future<List<WorkInfo>> infos = workManager.getWorkInfosForUniqueWork(WeatherDownloadWorker.companion.getWorkName(key.getLocationId(), key.getRequestId()));
            for (WorkInfo info : infos.get()) {
               neededIds.add(info.getId());
            }
         }
         this.printWorkInfoSet(future);
         // Cancels unfinished tagged works that are not needed, for example a forecast work left
         // over after the last forecast widget was removed.
         for (WorkInfo info : future.get()) {
            if (!neededIds.contains(info.getId())) {
               if (!info.getState().isFinished()) {
                  workManager.cancelWorkById(info.getId());
                  DebugUtils.log("work cancelled " + info);
               }
            }
         }
         for (Map.Entry<String, WorkKey> entry : workKeys.entrySet()) {
            WorkKey key = entry.getValue();
            // Enqueue is called for every needed key on each pass, whether or not its work already
            // exists.
            WeatherDownloadWorker.companion.enqueue(key.getLocationId(), key.getRequestId(), key.getClientItem());
         }
      } catch (Throwable e) {
         // Lets the checked InterruptedException and ExecutionException from get() leave the
         // method as they are, without a wrapper.
         throw sneakyThrow(e);
      }
   }

   public final boolean isForecastAllowed() {
      return this.allowForecast;
   }

   public final boolean isNotificationAllowed() {
      return this.allowNotification;
   }

   public final void rescheduleJobs() {
      // Precondition: scheduleJobs reads widgets and locations from the loaded model.
      if (!Host.getInstance().isModelLoaded()) {
         throw new IllegalStateException("HostModel is not loaded yet");
      }
      Log.warn("Jobs.rescheduleJobs()", DebugUtils.getCallStack());
      this.scheduleJobs();
   }

   public final void registerListeners() {
      // Runs one pass before any listener is attached, so the jobs and the allow flags exist
      // before the first change event.
      this.scheduleJobs();
      HostModel model = Host.getInstance().getModel();
      Host.getInstance().onOngoingNotificationSwitch.addListener(this.ongoingNotificationListener);
      Host.getInstance().onWallpaperInstalledSwitch.addListener(this.wallpaperListener);
      model.getWidgets().onInfosChange.addListener(this.widgetListener);
      Host.getInstance().getRemoteConfig().onChange.addListener(this.remoteConfigListener);
      Options.getRead().onChange.addListener(this.optionsListener);
   }

   // Rethrows checked exceptions from Future.get() without wrapping them
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast is unchecked because of erasure, so nothing is checked at runtime. The
      // RuntimeException return type lets callers write "throw sneakyThrow(e)".
      throw (T) thrown;
   }

   /**
    * The map key is "locationId/requestId", such as "X/forecast". clientItem is not part of the
    * key, so two sources for the same pair collapse into one work.
    */
   private static final class WorkKey {
      private String locationId;
      private String requestId;
      private String clientItem;

      public WorkKey(String locationId, String requestId, String clientItem) {
         this.locationId = locationId;
         this.requestId = requestId;
         this.clientItem = clientItem;
      }

      public final String getClientItem() {
         return this.clientItem;
      }

      public final String getLocationId() {
         return this.locationId;
      }

      public final String getRequestId() {
         return this.requestId;
      }

      public final String getKey() {
         return this.locationId + "/" + this.requestId;
      }
   }
}
