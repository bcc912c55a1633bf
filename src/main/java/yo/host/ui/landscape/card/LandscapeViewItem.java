/*
 * Mutable flags and text that TvSettingsActivity fills for each landscape and hands to a card
 * through LandscapeItem.
 */
package yo.host.ui.landscape.card;

/** What a landscape card shows. */
public final class LandscapeViewItem {
   public boolean showTitle;
   public boolean showDownloads;
   public boolean selected;
   public boolean locked;
   public boolean trial;
   public String title;
   public int downloadCount;
   public boolean night;
}
