/*
 * Builds a TV screen from two child fragments, a navigation panel docked on the left and the main
 * content, and slides the navigation in and out as focus moves between them. The root layout
 * reports focus events to the two listeners, which call setNavigationOpen. setNavigationOpen loads
 * a transition through animateNavigation and runs the enter or exit scene made in onCreateView; if
 * no transition is available it applies the final state at once. The transition field also serves
 * as the busy flag: while it is non-null, focus handling is frozen until the end listener clears
 * it. Search and settings open as activities, and their results add a location or refresh the
 * content.
 */
package yo.tv;

import android.content.Intent;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import core.app.MainController;
import core.data.location.server.config.LocationServerConfig;

import kit.base.Log;

import rs.lib.mp.Analytics;
import rs.lib.mp.ErrorReporter;
import rs.lib.mp.locale.LocaleManager;

import androidx.leanback.transition.TransitionHelper;
import androidx.leanback.transition.TransitionListener;

import yo.activity.BaseFragment;
import yo.app.R;
import yo.host.Host;
import yo.lib.mp.model.location.LocationManager;
import yo.tv.settings.TvSettingsActivity;

public class TvRootFragment extends BaseFragment {
	/**
	 * Makes onStart apply the initial navigation margin and content focus only on the first start,
	 * not on every later restart.
	 */
	private boolean firstStart = true;
	private boolean navigationOpen = false;
	private NavigationFragment navigationFragment;
	private TvFragment contentFragment;
	/**
	 * Navigation panel width in pixels, read in onCreate and used by updateNavigationMargin to
	 * push the hidden panel off screen.
	 */
	private int navigationWidth;
	/**
	 * Non-null only between a successful load in animateNavigation and that transition's end
	 * callback, so isTransitionRunning reads it directly.
	 */
	private Object transition;
	private TvRootFragmentLayout layout;
	private Object enterScene;
	private Object exitScene;
	/**
	 * While a transition runs, returning the focused view keeps focus where it is. A right move
	 * out of a navigation that allows it jumps to the content view, and returning null leaves the
	 * search to the default logic.
	 */
	private final TvRootFragmentLayout.FocusSearchListener focusSearchListener = new TvRootFragmentLayout.FocusSearchListener() {
		@Override
		public View onFocusSearch(View focused, int direction) {
			if (TvRootFragment.this.isTransitionRunning()) {
				return focused;
			}
			if (direction == View.FOCUS_RIGHT && TvRootFragment.this.navigationFragment.canMoveFocusRight()) {
				return TvRootFragment.this.contentFragment.getView();
			}
			return null;
		}
	};
	private final TvRootFragmentLayout.ChildFocusListener childFocusListener = new TvRootFragmentLayout.ChildFocusListener() {
		@Override
		public boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
			// Once state is saved, the request is reported as handled without moving focus,
			// because setNavigationOpen cannot change fragments then.
			if (TvRootFragment.this.getChildFragmentManager().isStateSaved()) {
				return true;
			}
			// An open navigation gets first claim on incoming focus; otherwise, or if it refuses,
			// the content view is asked.
			if (TvRootFragment.this.navigationOpen && TvRootFragment.this.navigationFragment.getView() != null && TvRootFragment.this.navigationFragment.getView().requestFocus(direction, previouslyFocusedRect)) {
				return true;
			}
			return TvRootFragment.this.contentFragment.getView() != null && TvRootFragment.this.contentFragment.getView().requestFocus(direction, previouslyFocusedRect);
		}

		@Override
		public void onRequestChildFocus(View child, View focused) {
			if (TvRootFragment.this.getChildFragmentManager().isStateSaved()) {
				return;
			}
			// Ignoring focus changes during a slide keeps them from starting another open or close
			// before the current one ends.
			if (TvRootFragment.this.isTransitionRunning()) {
				return;
			}
			int id = child.getId();
			// Focus landing in the content dock closes an open navigation, and focus landing in
			// the navigation dock opens a closed one; all other cases leave the state unchanged.
			if (id == R.id.tv_content_dock && TvRootFragment.this.navigationOpen) {
				TvRootFragment.this.contentFragment.getView().requestFocus();
				TvRootFragment.this.navigationFragment.onContentFocused();
				TvRootFragment.this.setNavigationOpen(false);
			} else if (id == R.id.tv_navigation_dock && !TvRootFragment.this.navigationOpen) {
				TvRootFragment.this.setNavigationOpen(true);
			}
		}
	};

	// Loads the slide transition; if loading fails the navigation is hidden at once
	private void animateNavigation(final boolean open) {
		// Clearing first means a pre-Lollipop device or a failed load leaves the field null, which
		// setNavigationOpen treats as the signal to apply the end state without animation.
		this.transition = null;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return;
		}
		Object loadedTransition;
		try {
			loadedTransition = TransitionHelper.loadTransition(getActivity(), open ? R.transition.tv_navigation_in : R.transition.tv_navigation_out);
			this.transition = loadedTransition;
		} catch (Exception e) {
			if (!open) {
				this.navigationFragment.getView().setVisibility(View.GONE);
				this.contentFragment.getView().requestFocus();
			}
			ErrorReporter.report(e);
			return;
		}
		TransitionHelper.addTransitionListener(loadedTransition, new TransitionListener() {
			@Override
			public void onTransitionEnd(Object obj) {
				// Clearing the field here unfreezes the focus listeners. On close, the panel is
				// hidden and content focused only now, so the slide-out stays visible until it
				// finishes.
				TvRootFragment.this.transition = null;
				TvRootFragment.this.navigationFragment.onTransitionEnd(open);
				if (open) {
					return;
				}
				TvRootFragment.this.navigationFragment.getView().setVisibility(View.GONE);
				TvRootFragment.this.contentFragment.getView().requestFocus();
			}

			@Override
			public void onTransitionStart(Object obj) {
			}
		});
	}

	private boolean isTransitionRunning() {
		return this.transition != null;
	}

	private void showNavigation() {
		setNavigationVisible(true);
	}

	private void hideNavigation() {
		setNavigationVisible(false);
	}

	private void onLocationSelected(String id, String name) {
		if (!this.navigationFragment.isInitialized()) {
			this.navigationFragment.initialize();
		}
		this.navigationFragment.addLocation(id, name);
		this.navigationFragment.updateLocations();
		hideNavigationIfOpen();
	}

	private void onSettingsResult(int resultCode, Intent data) {
		handleSettingsResult(resultCode);
	}

	private void handleSettingsResult(int resultCode) {
		// Only result code 1 from the settings activity refreshes the content; any other code does
		// nothing.
		if (resultCode == 1) {
			this.contentFragment.getController().refresh(0);
		}
	}

	// A hidden navigation is shifted left so that only a one pixel edge stays on screen
	private void updateNavigationMargin(boolean visible) {
		View view = this.navigationFragment.getView();
		ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		// For example, a width of 300 px gives a start margin of -299.
		marginLayoutParams.setMarginStart(visible ? 0 : (-this.navigationWidth) + 1);
		view.setLayoutParams(marginLayoutParams);
	}

	private void setNavigationVisible(boolean visible) {
		this.navigationFragment.setExpanded(visible);
		updateNavigationMargin(visible);
	}

	private void setNavigationOpen(final boolean open) {
		// This checks the fragment manager that holds this fragment, not the child manager used by
		// the focus listeners.
		if (getFragmentManager().isStateSaved()) {
			return;
		}
		this.navigationOpen = open;
		if (open) {
			// The panel must be visible before the enter scene runs, or the slide-in would not be
			// drawn.
			this.navigationFragment.getView().setVisibility(View.VISIBLE);
		}
		this.navigationFragment.setOpen(open);
		this.navigationFragment.updateViews();
		animateNavigation(this.navigationOpen);
		// Without a transition, the margin, visibility, focus and onTransitionEnd are applied
		// directly, giving the navigation fragment the same final callback as the animated path.
		if (this.transition == null) {
			setNavigationVisible(open);
			this.navigationFragment.getView().setVisibility(open ? View.VISIBLE : View.GONE);
			if (!open) {
				this.contentFragment.getView().requestFocus();
			}
			this.navigationFragment.onTransitionEnd(open);
			return;
		}
		// Runs the enter or exit scene built in onCreateView, which call showNavigation or
		// hideNavigation.
		TransitionHelper.runTransition(open ? this.enterScene : this.exitScene, this.transition);
	}

	public TvFragment getContentFragment() {
		return this.contentFragment;
	}

	public void selectCurrentLocation() {
		if (!this.navigationFragment.isInitialized()) {
			this.navigationFragment.initialize();
		}
		this.navigationFragment.getView().setVisibility(View.VISIBLE);
		LocationManager locationManager = Host.getInstance().getModel().getLocationManager();
		String locationId = locationManager.resolveId(locationManager.getSelectedId());
		// findPosition returns -1 when the resolved id is not in the adapter; then the list is not
		// scrolled and only a warning is logged.
		int position = ((LocationAdapter) this.navigationFragment.getLocationsView().getAdapter()).findPosition(locationId);
		if (position != -1) {
			this.navigationFragment.getLocationsView().scrollToPosition(position);
		} else {
			Log.warning("location not found, id=" + locationId);
		}
		this.navigationFragment.getLocationsView().requestFocus(View.FOCUS_LEFT);
	}

	public void openSearch() {
		// Content is paused here and resumed in onActivityResult under request code 0.
		this.contentFragment.pauseContent();
		Intent intent = new Intent(getActivity(), TvSearchActivity.class);
		intent.putExtra("extraLocationServerUrl", LocationServerConfig.url);
		intent.putExtra("extraLanguage", LocaleManager.getLanguageCode(LocaleManager.getLocale()));
		startActivityForResult(intent, 0);
	}

	public void openSettings() {
		this.contentFragment.pauseContent();
		// Request code 1 marks the settings result in onActivityResult.
		startActivityForResult(new Intent(getActivity(), TvSettingsActivity.class), 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A null intent only resumes content. Request code 0 also reaches the else branch below,
		// so super receives it as well.
		if (requestCode == 0) {
			this.contentFragment.resumeContent();
			if (intent == null) {
				return;
			}
			onLocationSelected(intent.getStringExtra("extraLocationId"), intent.getStringExtra("extraName"));
		}
		if (requestCode == 1) {
			this.contentFragment.resumeContent();
			onSettingsResult(resultCode, intent);
		} else {
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		this.navigationWidth = getActivity().getResources().getDimensionPixelSize(R.dimen.navigation_width);
		Analytics.logEvent("tv_launch", null);
		// The volume keys change media volume.
		getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
		// On first creation both child fragments are added. When the view is recreated, the child
		// manager already holds them, so the references are fetched again and no duplicates are
		// added.
		if (getChildFragmentManager().findFragmentById(R.id.tv_content_dock) == null) {
			this.navigationFragment = new NavigationFragment();
			this.contentFragment = new TvFragment();
			getChildFragmentManager().beginTransaction().replace(R.id.tv_navigation_dock, this.navigationFragment).replace(R.id.tv_content_dock, this.contentFragment).commit();
		} else {
			this.navigationFragment = (NavigationFragment) getChildFragmentManager().findFragmentById(R.id.tv_navigation_dock);
			this.contentFragment = (TvFragment) getChildFragmentManager().findFragmentById(R.id.tv_content_dock);
		}
		this.layout = (TvRootFragmentLayout) layoutInflater.inflate(R.layout.tv_root_fragment, viewGroup, false);
		this.layout.setOnChildFocusListener(this.childFocusListener);
		this.layout.setOnFocusSearchListener(this.focusSearchListener);
		// These scenes run through runTransition in setNavigationOpen; their actions set the
		// expanded state and margin that the transition animates toward.
		this.enterScene = TransitionHelper.createScene(this.layout, () -> showNavigation());
		this.exitScene = TransitionHelper.createScene(this.layout, () -> hideNavigation());
		return this.layout;
	}

	@Override
	public void onStart() {
		super.onStart();
		if (this.firstStart) {
			this.firstStart = false;
			// navigationOpen is still false here on a fresh instance, so the panel starts shifted
			// off screen.
			setNavigationVisible(this.navigationOpen);
			this.contentFragment.getView().requestFocus();
		}
	}

	@Override
	public boolean onBackPressed() {
		// In debug builds, back is forwarded to the controller's root on the controller thread and
		// is always reported as handled.
		if (Log.isDebug) {
			final MainController controller = this.contentFragment.getController();
			controller.getThreadController().post(() -> {
				controller.getRoot().onBackPressed();
				return null;
			});
			return true;
		}
		if (this.navigationOpen) {
			this.navigationFragment.onBackPressed();
			hideNavigationIfOpen();
			return true;
		}
		// A null content fragment means back is not handled here.
		return this.contentFragment != null && this.contentFragment.onBackPressed();
	}

	@Override
	public void onNewIntent(Intent intent) {
		this.contentFragment.onNewIntent(intent);
	}

	public void hideNavigationIfOpen() {
		if (!this.navigationOpen) {
			return;
		}
		setNavigationOpen(false);
	}

	@Override
	public void onEnterStarted() {
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
	}
}
