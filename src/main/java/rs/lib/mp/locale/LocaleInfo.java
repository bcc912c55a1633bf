/*
 * Decides once, when the class loads, whether the default locale lays text out right to left.
 */
package rs.lib.mp.locale;

import android.text.TextUtils;
import android.view.View;

public final class LocaleInfo {
   public static boolean isRtl = TextUtils.getLayoutDirectionFromLocale(LocaleManager.getLocale()) == View.LAYOUT_DIRECTION_RTL;
}
