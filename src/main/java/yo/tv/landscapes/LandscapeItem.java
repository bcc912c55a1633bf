/*
 * Wraps a LandscapeViewItem so it can be passed to a landscape card's bindItem.
 */
package yo.tv.landscapes;

import yo.host.ui.landscape.card.LandscapeViewItem;

/** One landscape of the organizer. */
public final class LandscapeItem {
	private final LandscapeViewItem viewItem;

	public LandscapeItem(LandscapeViewItem viewItem) {
		this.viewItem = viewItem;
	}

	public LandscapeViewItem getViewItem() {
		return this.viewItem;
	}
}
