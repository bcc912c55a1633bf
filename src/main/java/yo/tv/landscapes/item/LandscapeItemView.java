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

import kotlin.jvm.internal.DefaultConstructorMarker;

import rs.lib.util.NumberFormatter;

import yo.app.R;
import yo.host.ui.landscape.card.LandscapeViewItem;
import yo.tv.landscapes.LandscapeItem;

/**
 * Card for one landscape: an image, an optional bottom section with a title or a download count,
 * and marks for locked, trial, selected and night.
 */
public final class LandscapeItemView extends BaseCardView {
	private boolean hasBottomSection;

	public LandscapeItemView(final Context context, AttributeSet attributeSet, int defStyleAttr) {
		super(context, attributeSet, defStyleAttr);
		LayoutInflater.from(context).inflate(R.layout.tv_landscape_organizer_landscape_item, this);
		setFocusableInTouchMode(true);
	}

	private final ViewGroup getBottomContainer() {
		View findViewById = findViewById(R.id.bottom_container);
		return (ViewGroup) findViewById;
	}

	private final ViewGroup getDownloadsContainer() {
		View findViewById = getBottomContainer().findViewById(R.id.downloads_container);
		return (ViewGroup) findViewById;
	}

	private final TextView getDownloadsCount() {
		View findViewById = getDownloadsContainer().findViewById(R.id.text);
		return (TextView) findViewById;
	}

	private final ViewGroup getLockedContainer() {
		View findViewById = findViewById(R.id.locked_container);
		return (ViewGroup) findViewById;
	}

	private final View getLockedIcon() {
		View findViewById = getLockedContainer().findViewById(R.id.iv_locked);
		return findViewById;
	}

	private final ViewGroup getNightContainer() {
		View findViewById = findViewById(R.id.night_container);
		return (ViewGroup) findViewById;
	}

	private final View getSelectedIcon() {
		// The selected and trial icons sit inside the locked container, so they show only while it
		// is visible.
		View findViewById = getLockedContainer().findViewById(R.id.selected);
		return findViewById;
	}

	private final TextView getTitle() {
		View findViewById = getTitleContainer().findViewById(R.id.text);
		return (TextView) findViewById;
	}

	private final LinearLayout getTitleContainer() {
		View findViewById = getBottomContainer().findViewById(R.id.title_container);
		return (LinearLayout) findViewById;
	}

	private final ImageView getTitleImage() {
		View findViewById = getTitleContainer().findViewById(R.id.image);
		return (ImageView) findViewById;
	}

	private final View getTrialIcon() {
		View findViewById = getLockedContainer().findViewById(R.id.trial);
		return findViewById;
	}

	public final boolean getHasBottomSection() {
		return this.hasBottomSection;
	}

	public final ImageView getImage() {
		View findViewById = findViewById(R.id.image);
		return (ImageView) findViewById;
	}

	public final void bindItem(LandscapeItem landscapeItem) {
		LandscapeViewItem viewItem = landscapeItem.getViewItem();
		this.hasBottomSection = viewItem.showTitle | viewItem.showDownloads;
		boolean selected = viewItem.selected;
		boolean showLockedContainer = viewItem.locked | viewItem.trial | selected;
		if (viewItem.showTitle) {
			getTitle().setText(viewItem.title);
		}
		ViewUtil.setVisible(getTitleImage(), viewItem.trial);
		ViewUtil.setVisible(getLockedContainer(), showLockedContainer);
		ViewUtil.setVisible(getLockedIcon(), viewItem.locked);
		// The selection mark starts hidden; the last block shows it for selected items only.
		ViewUtil.setVisible(getSelectedIcon(), false);
		ViewUtil.setVisible(getTrialIcon(), viewItem.trial);
		if (viewItem.trial) {
			// Trial wins over locked: a locked trial item shows only the trial icon.
			ViewUtil.setVisible(getLockedIcon(), false);
		}
		ViewUtil.setVisible(getDownloadsContainer(), viewItem.showDownloads);
		// With downloads shown, the title text is hidden even if showTitle is set.
		ViewUtil.setVisible(getTitle(), !viewItem.showDownloads);
		if (viewItem.showDownloads) {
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

	// Bits 2 and 4 of mask request the default attribute set and style
	public LandscapeItemView(final Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
		// Mask 6 passes a null attribute set and style 0; mask 0 keeps both arguments.
		this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
	}
}
