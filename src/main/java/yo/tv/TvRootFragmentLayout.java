package yo.tv;

import android.content.Context;
import android.util.AttributeSet;

import androidx.leanback.widget.BrowseFrameLayout;

/** The root of TvRootFragment: a BrowseFrameLayout holding the navigation and content docks. */
public class TvRootFragmentLayout extends BrowseFrameLayout {
	public TvRootFragmentLayout(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	public interface FocusSearchListener extends BrowseFrameLayout.OnFocusSearchListener {
	}

	public interface ChildFocusListener extends BrowseFrameLayout.OnChildFocusListener {
	}
}
