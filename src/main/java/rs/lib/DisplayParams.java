package rs.lib;

/** Set from the display when the app starts. */
public final class DisplayParams {
   public static int dpi = 160;
   /** Pixels a finger moves before a touch counts as a drag. */
   public static int MIN_DRAG_DISTANCE = 8;
}
