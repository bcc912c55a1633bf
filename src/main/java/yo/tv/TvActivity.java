/*
 * Entry activity of the TV app. On create it queues a location-info download for the home location
 * when that location's name is not known yet. It then reuses the TvRootFragment that the fragment
 * manager restored, or adds a new one to the content view. Back presses go to the root fragment
 * first and reach the default handling only when the root does not consume them.
 */
package yo.tv;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import yo.host.Host;
import yo.host.job.DownloadLocationInfoWorker;
import yo.lib.mp.model.location.LocationManager;

/** The start of the TV app: shows TvRootFragment and hands it back presses and new intents. */
public class TvActivity extends FragmentActivity {
	private TvRootFragment rootFragment;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		LocationManager locationManager = Host.getInstance().getModel().getLocationManager();
		if (!locationManager.isHomeLoaded()) {
			DownloadLocationInfoWorker.enqueue(locationManager.resolveHomeId(), "tv");
		}
		this.rootFragment = (TvRootFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
		if (this.rootFragment == null) {
			this.rootFragment = new TvRootFragment();
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, this.rootFragment).commit();
		}
	}

	@Override
	public void onBackPressed() {
		if (!this.rootFragment.onBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		this.rootFragment.onNewIntent(intent);
	}
}
