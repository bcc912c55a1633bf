/*
 * Counts started minus stopped activities through lifecycle callbacks it registers when
 * constructed. isInBackground is true at zero, and the other callbacks do nothing.
 */
package yo.host;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/** The app is in the background while none of its activities is started. */
public final class BackgroundMonitor implements Application.ActivityLifecycleCallbacks {
   private int startedCount;

   public BackgroundMonitor(Application application) {
      // Only starts after this call are counted. Host creates the monitor in onCreate.
      application.registerActivityLifecycleCallbacks(this);
   }

   public boolean isInBackground() {
      return startedCount == 0;
   }

   @Override
   public void onActivityStarted(Activity activity) {
      startedCount++;
   }

   @Override
   public void onActivityStopped(Activity activity) {
      // For example, A starts (1), B starts (2), A stops (1), then B stops (0, in the background).
      startedCount--;
   }

   @Override
   public void onActivityCreated(Activity activity, Bundle bundle) {
   }

   @Override
   public void onActivityResumed(Activity activity) {
   }

   @Override
   public void onActivityPaused(Activity activity) {
   }

   @Override
   public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
   }

   @Override
   public void onActivityDestroyed(Activity activity) {
   }
}
