/*
 * Shows a view, or hides it with GONE so that it takes no layout space.
 */
package kit.base.platform.ui.view;

import android.view.View;

public final class ViewUtil {
	public static void setVisible(View view, boolean visible) {
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
