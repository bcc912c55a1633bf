/*
 * Process-wide switches, read and written as plain static fields, both off by default.
 */
package rs.lib.mp;

public final class RuntimeFlags {
   public static boolean allowQuickScale = false;
   public static boolean isDebug = false;
}
