/*
 * Builds one LandscapeItemView for each entry of LandscapeInfo.loadAll and fills its
 * LandscapeViewItem from that info. The card whose id matches the "landscape" option is marked
 * selected.
 */
package yo.tv.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import java.util.List;

import yo.app.R;
import yo.host.ui.landscape.card.LandscapeViewItem;
import yo.lib.gl.stage.landscape.LandscapeInfo;
import yo.lib.model.repository.Options;
import yo.tv.landscapes.LandscapeItem;
import yo.tv.landscapes.item.LandscapeItemView;

/**
 * The landscape organizer: one card per landscape. Choosing another unlocked one stores it and
 * finishes with result code 1.
 */
public class TvSettingsActivity extends Activity {
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.tv_settings);
		ViewGroup cards = findViewById(R.id.landscapes);
		List<LandscapeInfo> infos = LandscapeInfo.loadAll(this);
		// The first landscape is the default, so an empty list throws here.
		String selectedId = Options.getRead().getString("landscape", infos.get(0).id);
		for (LandscapeInfo info : infos) {
			LandscapeViewItem viewItem = new LandscapeViewItem();
			viewItem.showTitle = true;
			viewItem.title = info.title;
			viewItem.showDownloads = info.downloads > 0;
			viewItem.downloadCount = info.downloads;
			viewItem.night = info.night;
			// This app sells nothing, so a premium landscape stays locked.
			viewItem.locked = info.premium;
			viewItem.selected = info.id.equals(selectedId);
			LandscapeItemView card = new LandscapeItemView(this, null, 0);
			card.bindItem(new LandscapeItem(viewItem));
			// The card's image view is filled with the landscape's colour.
			card.getImage().setBackgroundColor(info.color);
			// A card is activated exactly while it has focus.
			card.setOnFocusChangeListener((view, hasFocus) -> view.setActivated(hasFocus));
			card.setOnClickListener(view -> {
				// Clicks on premium cards do nothing.
				if (info.premium) {
					return;
				}
				// Clicking the card that is already selected only finishes, without writing the
				// option or setting a result.
				if (!info.id.equals(selectedId)) {
					Options.getRead().setString("landscape", info.id);
					setResult(1);
				}
				finish();
			});
			cards.addView(card);
		}
	}
}
