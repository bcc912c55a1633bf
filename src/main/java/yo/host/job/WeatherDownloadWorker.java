/*
 * Schedules and runs an hourly background job that downloads one location's weather.
 * Companion.enqueue builds a uniquely named periodic request that carries locationId, requestId
 * and clientItem as input data and needs a connected network. WorkManager later calls startWork,
 * which waits for Host to be ready, turns the input into a forced WeatherRequest and starts a
 * WeatherLoadTask. The task's finish signal is handled inside Host.onWorkFinished, which settles
 * the future as cancelled, success or retry. onStopped posts a cancel of the running task to the
 * Dispatcher.
 */
package yo.host.job;

import android.content.Context;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.TimeUnit;

import base.android.Log;

import kotlin.Unit;

import model.data.weather.api.load.WeatherLoadTask;
import model.data.weather.api.load.WeatherRequest;

import rs.lib.mp.Dispatcher;

import yo.host.Host;

/**
 * Periodic WorkManager worker that downloads the weather of one location and request; its future
 * resolves after Host.onWorkFinished has called back.
 */
public final class WeatherDownloadWorker extends ListenableWorker {
   /**
    * Shared holder of the static helpers; its constructor is private, so this is the only
    * instance.
    */
   public static final WeatherDownloadWorker.Companion companion = new WeatherDownloadWorker.Companion();
   /**
    * Set only once the download starts; it stays null if onStopped comes before Host is ready, and
    * then there is nothing to cancel.
    */
   private WeatherLoadTask task;

   public WeatherDownloadWorker(Context appContext, WorkerParameters params) {
      super(appContext, params);
   }

   @Override
   public ListenableFuture<ListenableWorker.Result> startWork() {
      // The future is created at once but settled only through the completer handed to
      // startDownload, so WorkManager counts the work as running until the load finishes.
      return CallbackToFutureAdapter.getFuture(completer -> Host.getInstance().onHostReady(() -> startDownload(completer)));
   }

   private void startDownload(CallbackToFutureAdapter.Completer<ListenableWorker.Result> completer) {
      Data inputData = getInputData();
      WeatherRequest request = Host.getInstance().getModel().getLocationManager()
              .getWeatherRequest(inputData.getString("locationId"), inputData.getString("requestId"));
      request.forced = true;
      // Example: clientItem "tv" becomes "tv_w"; a missing clientItem gives "null_w", because
      // getString returns null.
      request.clientItem = inputData.getString("clientItem") + "_w";
      final WeatherLoadTask task = new WeatherLoadTask(request);
      // Kept in the field so that onStopped can cancel it.
      this.task = task;
      // The result is reported from inside Host.onWorkFinished's callback, not straight from the
      // finish signal.
      task.onFinishSignal.add(event -> Host.getInstance().onWorkFinished(() -> {
         Log.i("WeatherDownloadWorker, finish, error=" + task.getError());
         // Cancellation is checked before the error, so a cancelled task never asks for a retry.
         if (task.isCancelled()) {
            completer.setCancelled();
         } else {
            // An error makes WorkManager retry this run; a clean finish is a success, and the next
            // run waits for the next period.
            completer.set(task.getError() == null ? ListenableWorker.Result.success() : ListenableWorker.Result.retry());
         }
         return Unit.INSTANCE;
      }));
      task.start();
   }

   @Override
   public void onStopped() {
      // The posted block reads task only when it runs, not when onStopped is called.
      Dispatcher.getInstance().post(() -> {
         if (task != null) {
            task.cancel();
         }
         return Unit.INSTANCE;
      });
   }

   public static final class Companion {
      private Companion() {
      }

      /**
       * Example: location "#home" and request "current" give "weather_download:#home/current".
       */
      public final String getWorkName(String locationId, String requestId) {
         return "weather_download:" + locationId + "/" + requestId;
      }

      /** A unique hourly work per location and request; enqueuing it again keeps the existing one. */
      public final void enqueue(String locationId, String requestId, String clientItem) {
         String name = getWorkName(locationId, requestId);
         Data inputData = new Data.Builder().putString("locationId", locationId).putString("requestId", requestId)
                 .putString("clientItem", clientItem).build();
         Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
         // The per-work tag matches the unique name, and the shared "weather_download" tag groups
         // all such works for lookup or cancelling.
         PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(WeatherDownloadWorker.class, 1, TimeUnit.HOURS)
                 .setInputData(inputData)
                 .setConstraints(constraints)
                 .addTag("weather_download")
                 .addTag(name)
                 .build();
         WorkManager.getInstance(Host.getInstance().getContext()).enqueueUniquePeriodicWork(name, ExistingPeriodicWorkPolicy.KEEP, request);
      }
   }
}
