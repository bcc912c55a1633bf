/*
 * Shows the given location ids as text rows in the TV navigation list and passes a click on a row
 * to NavigationFragment.onLocationClick. setIds replaces the whole id list and redraws every row.
 * Each bind reads the current name and selection from the host's LocationManager, so rebinding
 * picks up names and selection that changed in the meantime.
 */
package yo.tv;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import yo.app.R;
import yo.lib.mp.model.location.LocationManager;

/** The locations of the navigation pane; a location without a known name shows its id. */
public class LocationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private final NavigationFragment fragment;
	private List<String> ids = new ArrayList<>();

	public LocationAdapter(NavigationFragment fragment) {
		this.fragment = fragment;
	}

	public void setIds(List<String> ids) {
		this.ids = ids;
		notifyDataSetChanged();
	}

	/**
	 * Returns -1 when the id is not in the list.
	 */
	public int findPosition(String id) {
		return this.ids.indexOf(id);
	}

	@Override
	public int getItemCount() {
		return this.ids.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// An anonymous subclass, since RecyclerView.ViewHolder is abstract; onBindViewHolder casts
		// the inflated root to a TextView.
		return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tv_navigation_item, parent, false)) {
		};
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		LocationManager locationManager = NavigationFragment.getLocationManager();
		String id = this.ids.get(position);
		String name = locationManager.getLocationName(id);
		TextView view = (TextView) holder.itemView;
		view.setText(name == null ? id : name);
		// The selected id is resolved first, so a selection of "#home" activates the home
		// location's row.
		view.setActivated(id.equals(locationManager.resolveId(locationManager.getSelectedId())));
		view.setOnClickListener(v -> this.fragment.onLocationClick(id));
	}
}
