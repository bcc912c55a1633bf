/*
 * Reads the JVM default locale and a locale's language code, such as "en".
 */
package rs.lib.mp.locale;

import java.util.Locale;

public final class LocaleManager {
   public static Locale getLocale() {
      return Locale.getDefault();
   }

   public static String getLanguageCode(Locale locale) {
      return locale.getLanguage();
   }
}
