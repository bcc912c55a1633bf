package rs.lib.mp.task;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import rs.lib.event.Signal;
import rs.lib.mp.MainExecutor;
import rs.lib.mp.event.Event;

/**
 * Runs doRun() on a thread of its own and finishes on the main thread. Finishing, by the end of
 * doRun() or by cancel(), dispatches onFinishSignal once.
 */
public abstract class Task {
   public final Signal<Event> onFinishSignal = new Signal<>();
   private String name = getClass().getSimpleName();
   private boolean running;
   private boolean cancelled;
   private boolean finished;
   private Exception error;

   /** Off the main thread; a thrown exception becomes the task's error. */
   protected abstract void doRun() throws Exception;

   public void start() {
      running = true;
      new Thread(() -> {
         Exception e = null;
         try {
            doRun();
         } catch (Exception ex) {
            e = ex;
         }
         final Exception result = e;
         MainExecutor.get().execute(() -> {
            if (!finished) {
               error = result;
            }
            finish();
         });
      }, name).start();
   }

   public void cancel() {
      if (finished) return;
      cancelled = true;
      finish();
   }

   private void finish() {
      if (finished) return;
      finished = true;
      running = false;
      onFinishSignal.dispatch(new Event());
   }

   /** GETs url on the calling thread into body and returns the status; a failed connection throws. */
   protected static int get(String url, StringBuilder body) throws IOException {
      HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
      try {
         int status = connection.getResponseCode();
         InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
         if (in != null) {
            body.append(new String(in.readAllBytes(), StandardCharsets.UTF_8));
         }
         return status;
      } finally {
         connection.disconnect();
      }
   }

   /** The body of a GET on the calling thread; any status but 200 throws. */
   protected static String get(String url) throws IOException {
      StringBuilder body = new StringBuilder();
      int status = get(url, body);
      if (status != 200) {
         throw new IOException("status " + status + ", " + url);
      }
      return body.toString();
   }

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public boolean isRunning() {
      return running;
   }

   public boolean isCancelled() {
      return cancelled;
   }

   public Exception getError() {
      return error;
   }
}
