/*
 * Formats counts for display through a singleton Companion, shortening thousands and millions to
 * one decimal place.
 */
package rs.lib.util;

import java.util.Locale;

public final class NumberFormatter {
	public static final Companion Companion = new Companion();

	public static final class Companion {
		private Companion() {
		}

		/** 999 stays "999", 1234 gives "1.2K", 2500000 gives "2.5M". */
		public String formatCount(long count) {
			if (count < 1000) {
				return Long.toString(count);
			}
			if (count < 1000000) {
				// Locale.US keeps the decimal point a dot in any locale, so 15300 gives "15.3K".
				return String.format(Locale.US, "%.1fK", count / 1000f);
			}
			return String.format(Locale.US, "%.1fM", count / 1000000f);
		}
	}
}
