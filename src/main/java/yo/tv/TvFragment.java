/*
 * Wraps a MainController's view in a focusable FrameLayout for the TV content pane. It ties the
 * controller to the fragment's life: started in onCreate, disposed in onDestroy, and stopped or
 * started again through pauseContent and resumeContent.
 */
package yo.tv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import core.app.MainController;

import yo.activity.BaseFragment;

/** The content pane: a focusable frame around the landscape of a MainController. */
public class TvFragment extends BaseFragment {
	private MainController controller;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Created in onCreate rather than onCreateView, so one controller lasts for the whole
		// fragment.
		this.controller = new MainController(getActivity());
		this.controller.start();
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
		FrameLayout view = new FrameLayout(getActivity());
		view.setFocusable(true);
		view.addView(this.controller.getView());
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.controller.dispose();
	}

	public MainController getController() {
		return this.controller;
	}

	public void pauseContent() {
		this.controller.stop();
	}

	public void resumeContent() {
		this.controller.start();
	}
}
