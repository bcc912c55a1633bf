/*
 * Runs one background download of location info as WorkManager work. enqueue builds a one-time
 * request that needs a network connection, backs off exponentially and is unique by resolvedId.
 * startWork stores the future's completer and waits for Host to be ready before startDownload
 * builds a LocationInfoTask from the input data. When the task ends, onTaskFinished waits for
 * Host's onWorkFinished and then resolves the future. onStopped cancels a running task on the
 * Dispatcher and drops it.
 */
package yo.host.job;

import android.content.Context;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.TimeUnit;

import base.android.Log;

import kotlin.Unit;

import rs.lib.mp.Action;
import rs.lib.mp.Dispatcher;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.task.Task;

import yo.host.Host;
import yo.lib.mp.model.location.LocationInfoParams;
import yo.lib.mp.model.location.LocationInfoTask;

public final class DownloadLocationInfoWorker extends ListenableWorker {
   /**
    * Singleton holder for enqueue; the static enqueue below only forwards to it.
    */
   public static final DownloadLocationInfoWorker.Companion companion = new DownloadLocationInfoWorker.Companion();
   private Task task;
   /**
    * Set in startWork before startDownload can run, and read when the task ends, so startWork must
    * come first or the completer is null.
    */
   public CallbackToFutureAdapter.Completer<ListenableWorker.Result> completer;
   private final WorkerParameters workerParams;

   public DownloadLocationInfoWorker(Context appContext, WorkerParameters params) {
      super(appContext, params);
      this.workerParams = params;
   }

   /**
    * Waits for Host to report its work finished before resolving the future. A cancelled task
    * cancels the future, an error completes it with Result.retry(), and anything else completes it
    * with success.
    */
   private final void onTaskFinished(final Task task) {
      Log.i("DownloadLocationInfoWorker.taskFinished(), Waiting for Host to finish work");
      // The future stays pending until Host reports its own work finished, so the worker is not
      // reported done while Host is still busy.
      Host.getInstance().onWorkFinished(() -> {
         Log.i("DownloadLocationInfoWorker, Host.onWorkFinished()");
         if (task.isCancelled()) {
            DownloadLocationInfoWorker.this.getCompleter().setCancelled();
            return Unit.INSTANCE;
         }
         if (task.getError() != null) {
            // Result.retry() makes WorkManager run the work again after the backoff set in
            // enqueue: first 5000 ms, growing exponentially with each retry.
            DownloadLocationInfoWorker.this.getCompleter().set(ListenableWorker.Result.retry());
            return Unit.INSTANCE;
         }
         Log.i("DownloadLocationInfoWorker, finish, success");
         DownloadLocationInfoWorker.this.getCompleter().set(ListenableWorker.Result.success());
         return Unit.INSTANCE;
      });
   }

   @Override
   public void onStopped() {
      Log.i("DownloadLocationInfoWorker.onStopped()");
      // The cancel runs as a posted Dispatcher action, not on the caller's thread. The field is
      // cleared afterward, so a later stop finds nothing to cancel.
      Dispatcher.getInstance().post(() -> {
         Task task = DownloadLocationInfoWorker.this.getTask();
         if (task != null) {
            if (task.isRunning()) {
               task.cancel();
            }
            DownloadLocationInfoWorker.this.setTask(null);
         }
         return Unit.INSTANCE;
      });
   }

   @Override
   public ListenableFuture<ListenableWorker.Result> startWork() {
      return CallbackToFutureAdapter.getFuture(new CallbackToFutureAdapter.Resolver<ListenableWorker.Result>() {
         @Override
         public final Object attachCompleter(CallbackToFutureAdapter.Completer<ListenableWorker.Result> completer) {
            Log.i("DownloadGeoLocationInfoWorker.startWork()");
            DownloadLocationInfoWorker.this.setCompleter(completer);
            // The resolver's return value is only the adapter's debug label. Here it is whatever
            // onHostReady returns, and the download starts from the Action.
            return Host.getInstance().onHostReady(new Action() {
               @Override
               public void run() {
                  DownloadLocationInfoWorker.this.startDownload();
               }
            });
         }
      });
   }

   public final CallbackToFutureAdapter.Completer<ListenableWorker.Result> getCompleter() {
      return this.completer;
   }

   public final Task getTask() {
      return this.task;
   }

   public final void startDownload() {
      Data inputData = this.workerParams.getInputData();
      // resolvedId may be null here; only clientItem is required.
      String resolvedId = inputData.getString("resolvedId");
      String clientItem = inputData.getString("clientItem");
      if (clientItem == null) {
         throw new IllegalStateException("clientItem missing");
      }
      LocationInfoParams params = new LocationInfoParams(resolvedId);
      // Records whether the app was in the background when the download started.
      params.background = Host.getInstance().getBackgroundMonitor().isInBackground();
      // The "_w" suffix marks a worker-started request, so "wallpaper" becomes "wallpaper_w".
      params.clientItem = clientItem + "_w";
      final LocationInfoTask task = new LocationInfoTask(params);
      this.task = task;
      task.setName(task.getName() + ", from DownloadLocationInfoWorker");
      task.onFinishSignal.add(new EventListener<Event>() {
         @Override
         public void onEvent(Event event) {
            Log.i("DownloadLocationInfoWorker.onFinish(), request=" + task.getRequest());
            if (task.getError() != null) {
               Log.i("error=" + task.getError());
            }
            // The listener removes itself so it handles only one finish.
            task.onFinishSignal.remove(this);
            // A cancelled task comes from onStopped, so it does not resolve the future here.
            if (task.isCancelled()) {
               return;
            }
            DownloadLocationInfoWorker.this.onTaskFinished(task);
         }
      });
      Log.i("DownloadLocationInfoWorker.onHostReady(), before task.start()");
      task.start();
   }

   public final void setCompleter(CallbackToFutureAdapter.Completer<ListenableWorker.Result> completer) {
      this.completer = completer;
   }

   public final void setTask(Task task) {
      this.task = task;
   }

   public static final void enqueue(String resolvedId, String clientItem) {
      companion.enqueue(resolvedId, clientItem);
   }

   public static final class Companion {
      private Companion() {
      }

      public final void enqueue(String resolvedId, String clientItem) {
         Log.i("download(), resolvedId=" + resolvedId);
         WorkManager workManager = WorkManager.getInstance(Host.getInstance().getContext());
         Data inputData = new Data.Builder().putString("resolvedId", resolvedId).putString("clientItem", clientItem).build();
         Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
         OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(DownloadLocationInfoWorker.class)
                 .setInputData(inputData)
                 .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 5000L, TimeUnit.MILLISECONDS)
                 .setConstraints(constraints)
                 .build();
         // The unique name is the resolvedId. With KEEP, a second enqueue for the same id is
         // ignored while the first work is unfinished, including its clientItem.
         workManager.enqueueUniqueWork(resolvedId, ExistingWorkPolicy.KEEP, request);
      }
   }
}
