/*
 * Reports whether the device is interactive, read from the PowerManager system service.
 */
package base.android.platform.device;

import android.content.Context;
import android.os.PowerManager;

public final class PowerUtils {
   public static boolean isScreenOn(Context context) {
      return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isInteractive();
   }
}
