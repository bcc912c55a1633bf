/*
 * A JobScheduler service that refreshes weather for the location and request named in the job's
 * extras. onStartJob passes the job to runJob once Host is ready. runJob checks the extras, first
 * asks for weather through requestWeather for a loaded home or through WeatherLoader otherwise,
 * then calls loadWeather. loadWeather starts a forced WeatherLoadTask and records it in jobs under
 * the job id. A finished task goes to onJobFinished, which calls jobFinished after Host's work
 * ends and asks for a reschedule only on error. onStopJob removes the entry and cancels its task.
 */
package yo.host.job;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.PersistableBundle;

import java.util.HashMap;

import base.android.Log;
import base.android.platform.device.PowerUtils;

import kotlin.Unit;
import kotlin.text.StringsKt;

import model.data.weather.api.load.WeatherLoadTask;
import model.data.weather.api.load.WeatherLoader;
import model.data.weather.api.load.WeatherRequest;
import model.data.weather.api.load.response.WeatherResponse;

import rs.lib.mp.Action;
import rs.lib.mp.DebugUtils;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.task.Task;

import yo.host.Host;
import yo.host.config.RemoteConfig;
import yo.lib.mp.model.location.LocationManager;

@TargetApi(21)
public final class WeatherJobService extends JobService {
   /**
    * Holds one entry per job id. It is added in loadWeather and removed in onJobFinished or
    * onStopJob; a later job with the same id replaces the entry.
    */
   private final HashMap<Integer, WeatherJobService.JobItem> jobs = new HashMap<>();

   private final void loadWeather(JobParameters jobParams, String locationId, String requestId, String clientItem) {
      LocationManager locationManager = Host.getInstance().getModel().getLocationManager();
      final int jobId = jobParams.getJobId();
      WeatherRequest request = locationManager.getWeatherRequest(locationId, requestId);
      // If a load for the same ids is already running, the job ends with no reschedule and no task
      // is started.
      boolean loading = WeatherLoader.isLoading(locationId, requestId, request.getId());
      Log.i("WeatherJobService.loadWeather(), locationId=" + locationId + ", requestId=" + requestId + ", clientItem=" + clientItem
              + ", loading=" + loading);
      if (loading) {
         this.jobFinished(jobParams, false);
         return;
      }
      WeatherJobService.JobItem item = new WeatherJobService.JobItem();
      item.setParams(jobParams);
      this.jobs.put(jobId, item);
      // Marks the request as forced and adds the "_s" suffix, so "widget" becomes "widget_s".
      request.forced = true;
      request.clientItem = clientItem + "_s";
      WeatherResponse response = WeatherLoader.getInstance().load(request, false);
      String requestedId = request.getId();
      // Uses the request's id. When that id is null and a response exists, it falls back to the
      // response's id for the shouldDownload check.
      String id = requestedId == null && response != null ? response.getId() : requestedId;
      RemoteConfig remoteConfig = Host.getInstance().getRemoteConfig();
      // The delay is set only when all three hold: the config allows downloading this id, the
      // notification is on and the screen is off.
      if (remoteConfig.shouldDownload(id)) {
         if (Host.getInstance().isNotificationEnabled()) {
            boolean isScreenOff = !PowerUtils.isScreenOn(this.getApplicationContext());
            Log.i("WeatherJobService.isScreenOff=" + isScreenOff);
            if (isScreenOff) {
               // Postpone the download while the screen is off
               request.downloadDelay = remoteConfig.getLong("limit_background_weather_delay_ms");
               Log.i("WeatherJobService.downloadDelay=" + request.downloadDelay + ", clientItem=" + clientItem);
            }
         }
      }
      final WeatherLoadTask task = new WeatherLoadTask(request);
      item.setTask(task);
      task.setName(task.getName() + ", from WeatherJobService");
      task.onFinishSignal.add(new EventListener<Event>() {
         @Override
         public void onEvent(Event event) {
            task.onFinishSignal.remove(this);
            // A cancelled task does not finish the job here; onStopJob has already removed its
            // entry.
            if (task.isCancelled()) {
               return;
            }
            boolean isError = task.getError() != null;
            WeatherJobService.this.onJobFinished(jobId, isError);
         }
      });
      task.start();
   }

   private final void onJobFinished(int jobId, final boolean needsReschedule) {
      // Null when onStopJob removed the entry first; the job is then not finished again.
      final WeatherJobService.JobItem item = this.jobs.remove(jobId);
      if (item == null) {
         Log.warn("Jobs.WeatherJobService.rsJobFinished, JobItem not found",
                 StringsKt.trimIndent("\n     jobId=" + jobId + ", log...\n     " + Log.getRecent() + "\n     "));
         return;
      }
      Host.getInstance().onWorkFinished(() -> {
         // needsReschedule is true only when the task ended with an error.
         WeatherJobService.this.jobFinished(item.getParams(), needsReschedule);
         return Unit.INSTANCE;
      });
   }

   public final void runJob(final JobParameters jobParams) {
      int jobId = jobParams.getJobId();
      PersistableBundle extras = jobParams.getExtras();

      try {
         // Empty extras start a reschedule but do not stop the job. The reads below then give a
         // null locationId, which reschedules again and ends the job. With null extras, the
         // NullPointerException is caught here and again at the getString calls.
         if (extras.isEmpty()) {
            Log.warn("Jobs.WeatherJobService.onStartJob(), extras empty", "skip and rescheduleJobs()");
            Host.getInstance().getDownloadManager().rescheduleJobs();
         }
      } catch (NullPointerException e) {
         Log.warn("Jobs.WeatherJobService.onStartJob(), NPE inside jobParams.getExtras()", "skip and rescheduleJobs()");
         Host.getInstance().getDownloadManager().rescheduleJobs();
      }

      final String locationId;
      final String requestId;
      final String clientItem;
      try {
         locationId = extras.getString("locationId");
         requestId = extras.getString("requestId");
         clientItem = extras.getString("clientItem");
      } catch (NullPointerException e) {
         Log.warn("Jobs.WeatherJobService.onStartJob(), NPE inside extras.getString()",
                 StringsKt.trimIndent("\n                    skip and rescheduleJobs(), jobId=" + jobId
                 + ", log...\n                    " + Log.getRecent()
                 + "\n                    caused by...\n                    " + DebugUtils.getStackTrace(e)
                 + "\n                    "));
         Host.getInstance().getDownloadManager().rescheduleJobs();
         this.jobFinished(jobParams, false);
         return;
      }

      if (locationId == null) {
         Log.warn("Jobs.WeatherJobService.onStartJob(), locationId=null",
                 StringsKt.trimIndent("\n                    skip and rescheduleJobs(), jobId=" + jobId
                 + ", log...\n                    " + Log.getRecent() + "\n                    "));
         Host.getInstance().getDownloadManager().rescheduleJobs();
         this.jobFinished(jobParams, false);
         return;
      }
      if (requestId == null) {
         // A missing requestId throws out of runJob; nothing here catches it.
         throw new RuntimeException("requestId is null, locationId=" + locationId);
      }

      LocationManager locationManager = Host.getInstance().getModel().getLocationManager();
      WeatherRequest request = locationManager.getWeatherRequest(locationId, requestId);
      // The home path is used only for the literal "#home" with home already loaded. Its callback
      // decides whether loadWeather runs.
      if ("#home".equals(locationId) && locationManager.isHomeLoaded()) {
         locationManager.requestWeather(true, requestId, new WeatherResponse.Callback() {
            @Override
            public void onResponse(WeatherResponse response) {
               // A null response is not treated as an error, and the load goes on.
               if (response != null && response.isError()) {
                  WeatherJobService.this.jobFinished(jobParams, false);
                  return;
               }
               WeatherJobService.this.loadWeather(jobParams, locationId, requestId, clientItem);
            }
         });
         return;
      }
      WeatherResponse response = WeatherLoader.getInstance().load(request, false);
      if (response != null && response.isError()) {
         this.jobFinished(jobParams, false);
         return;
      }
      this.loadWeather(jobParams, locationId, requestId, clientItem);
   }

   @Override
   public boolean onStartJob(final JobParameters jobParams) {
      Host.getInstance().onHostReady(new Action() {
         @Override
         public void run() {
            WeatherJobService.this.runJob(jobParams);
         }
      });
      // Returning true keeps the job active until jobFinished is called from one of the paths
      // above.
      return true;
   }

   @Override
   public boolean onStopJob(JobParameters params) {
      int jobId = params.getJobId();
      WeatherJobService.JobItem item = this.jobs.remove(jobId);
      if (item != null) {
         Task task = item.getTask();
         if (task != null) {
            task.cancel();
         }
      }
      // false: the system should not reschedule a stopped job.
      return false;
   }

   private static final class JobItem {
      private JobParameters params;
      private WeatherLoadTask task;

      public final JobParameters getParams() {
         return this.params;
      }

      public final WeatherLoadTask getTask() {
         return this.task;
      }

      public final void setParams(JobParameters params) {
         this.params = params;
      }

      public final void setTask(WeatherLoadTask task) {
         this.task = task;
      }
   }
}
