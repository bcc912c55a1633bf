package yo.lib.gl.stage;

import java.util.TimeZone;

/** The time the landscape shows: live (now) or a chosen local time. */
public final class Moment {
   boolean live = true;
   long localTimeMs;

   public long getLocalTimeMs() {
      if (!live) return localTimeMs;
      long now = System.currentTimeMillis();
      return now + TimeZone.getDefault().getOffset(now);
   }
}
