/*
 * The left pane of the TV screen inside TvRootFragment. It lists locations through LocationAdapter
 * and passes Search and Settings clicks to the root. A location click stores the new selection,
 * saves the host model, refreshes the content fragment's controller and closes the pane. The root
 * sets the open flag through setOpen, and the flag only decides whether focus may move right.
 */
package yo.tv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import yo.activity.BaseFragment;
import yo.app.R;
import yo.host.Host;
import yo.lib.mp.model.location.LocationManager;

/** The navigation pane: the locations list and the Search and Settings entries. */
public class NavigationFragment extends BaseFragment {
	private RecyclerView locationsView;
	private LocationAdapter adapter;
	private boolean open;

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
		View view = layoutInflater.inflate(R.layout.tv_navigation, viewGroup, false);
		this.locationsView = view.findViewById(R.id.locations);
		this.locationsView.setLayoutManager(new LinearLayoutManager(getActivity()));
		view.findViewById(R.id.search).setOnClickListener(v -> getRoot().openSearch());
		view.findViewById(R.id.settings).setOnClickListener(v -> getRoot().openSettings());
		// initialize needs locationsView, so it runs after the view has been found.
		initialize();
		return view;
	}

	private TvRootFragment getRoot() {
		return (TvRootFragment) getParentFragment();
	}

	static LocationManager getLocationManager() {
		return Host.getInstance().getModel().getLocationManager();
	}

	void onLocationClick(String id) {
		getLocationManager().setSelectedId(id);
		// Saved at once so the selection survives a restart.
		Host.getInstance().getModel().save();
		getRoot().getContentFragment().getController().refresh(0);
		getRoot().hideNavigationIfOpen();
	}

	public RecyclerView getLocationsView() {
		return this.locationsView;
	}

	public boolean isInitialized() {
		// The adapter is created in initialize, so this stays false until onCreateView has run.
		return this.adapter != null;
	}

	public void initialize() {
		this.adapter = new LocationAdapter(this);
		this.locationsView.setAdapter(this.adapter);
		updateLocations();
	}

	public void addLocation(String id, String name) {
		getLocationManager().addLocation(id, name);
		// The list is not refreshed here; updateLocations must be called to show the new row.
		Host.getInstance().getModel().save();
	}

	public void updateLocations() {
		// The ids come home first, then the stored ones.
		this.adapter.setIds(getLocationManager().getLocationIds());
	}

	public boolean canMoveFocusRight() {
		return this.open;
	}

	public void onContentFocused() {
	}

	public void onTransitionEnd(boolean open) {
		if (open) {
			getRoot().selectCurrentLocation();
		}
	}

	// The pane looks the same either way: the root's margin alone hides it.
	public void setExpanded(boolean expanded) {
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

	// Rebinds the list, so names loaded meanwhile and the selected location show.
	public void updateViews() {
		this.adapter.notifyDataSetChanged();
	}
}
