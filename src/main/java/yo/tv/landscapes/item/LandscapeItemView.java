/*
 * Draws a leanback card for one landscape: an image with corner badges for locked, trial, selected
 * and night, plus an optional bottom section holding either a title or a download count. bindItem
 * sets each child's visibility from the LandscapeViewItem flags and records whether a bottom
 * section is wanted. setActivated then shows that section only while the card is activated. Child
 * views are found by id on every access, nested through their containers.
 */
package yo.tv.landscapes.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.leanback.widget.BaseCardView;

import kit.base.platform.ui.view.ViewUtil;

import rs.lib.util.NumberFormatter;

import yo.app.R;
import yo.host.ui.landscape.card.LandscapeViewItem;
import yo.tv.landscapes.LandscapeItem;

public final class LandscapeItemView extends BaseCardView {
	/**
	 * Written by bindItem or setHasBottomSection and read only in setActivated, so a change takes
	 * effect on the next activation change.
	 */
	private boolean hasBottomSection;

	public LandscapeItemView(final Context context, AttributeSet attributeSet, int defStyleAttr) {
		super(context, attributeSet, defStyleAttr);
		LayoutInflater.from(context).inflate(R.layout.tv_landscape_organizer_landscape_item, this);
		setFocusableInTouchMode(true);
	}

	private final ViewGroup getBottomContainer() {
		return findViewById(R.id.bottom_container);
	}

	private final ViewGroup getDownloadsContainer() {
		return getBottomContainer().findViewById(R.id.downloads_container);
	}

	private final TextView getDownloadsCount() {
		return getDownloadsContainer().findViewById(R.id.text);
	}

	private final ViewGroup getLockedContainer() {
		return findViewById(R.id.locked_container);
	}

	private final View getLockedIcon() {
		return getLockedContainer().findViewById(R.id.iv_locked);
	}

	private final ViewGroup getNightContainer() {
		return findViewById(R.id.night_container);
	}

	/**
	 * The selected and trial icons sit inside the locked container, so that container must be
	 * visible for either of them to show.
	 */
	private final View getSelectedIcon() {
		return getLockedContainer().findViewById(R.id.selected);
	}

	private final TextView getTitle() {
		return getTitleContainer().findViewById(R.id.text);
	}

	private final LinearLayout getTitleContainer() {
		return getBottomContainer().findViewById(R.id.title_container);
	}

	private final ImageView getTitleImage() {
		return getTitleContainer().findViewById(R.id.image);
	}

	private final View getTrialIcon() {
		return getLockedContainer().findViewById(R.id.trial);
	}

	public final boolean getHasBottomSection() {
		return this.hasBottomSection;
	}

	public final ImageView getImage() {
		return findViewById(R.id.image);
	}

	public final void bindItem(LandscapeItem landscapeItem) {
		LandscapeViewItem viewItem = landscapeItem.getViewItem();
		this.hasBottomSection = viewItem.showTitle || viewItem.showDownloads;
		boolean selected = viewItem.selected;
		// The container is shown whenever any of its three icons may be needed.
		boolean showLockedContainer = viewItem.locked || viewItem.trial || selected;
		// When showTitle is false the text is not cleared, so a reused card keeps its earlier
		// title.
		if (viewItem.showTitle) {
			getTitle().setText(viewItem.title);
		}
		ViewUtil.setVisible(getTitleImage(), viewItem.trial);
		ViewUtil.setVisible(getLockedContainer(), showLockedContainer);
		ViewUtil.setVisible(getLockedIcon(), viewItem.locked);
		ViewUtil.setVisible(getSelectedIcon(), false);
		ViewUtil.setVisible(getTrialIcon(), viewItem.trial);
		// Trial overrides locked: an item that is both shows only the trial icon.
		if (viewItem.trial) {
			ViewUtil.setVisible(getLockedIcon(), false);
		}
		ViewUtil.setVisible(getDownloadsContainer(), viewItem.showDownloads);
		// With downloads shown, the title text is hidden even if showTitle is set.
		ViewUtil.setVisible(getTitle(), !viewItem.showDownloads);
		if (viewItem.showDownloads) {
			// The raw download count is passed through formatCount before display.
			getDownloadsCount().setText(NumberFormatter.Companion.formatCount(viewItem.downloadCount));
		}
		ViewUtil.setVisible(getNightContainer(), viewItem.night);
		// A selected item shows only the selection mark in the locked container
		if (selected) {
			ViewUtil.setVisible(getLockedContainer(), true);
			ViewUtil.setVisible(getLockedIcon(), false);
			ViewUtil.setVisible(getSelectedIcon(), true);
			ViewUtil.setVisible(getTrialIcon(), false);
		}
	}

	@Override
	public void setActivated(boolean activated) {
		super.setActivated(activated);
		// The bottom section shows only while the card is activated and the bound item asked for it.
		ViewUtil.setVisible(getBottomContainer(), this.hasBottomSection && activated);
	}

	public final void setHasBottomSection(boolean value) {
		this.hasBottomSection = value;
	}
}
