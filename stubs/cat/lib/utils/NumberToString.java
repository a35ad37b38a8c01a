/*
 * Stand-in for the cat.lib.utils library, which no package registry serves: a small working
 * replacement with only what this app calls.
 */
package cat.lib.utils;

import java.util.Locale;

public class NumberToString {

    public static String toNumber(int value) {
        return String.valueOf(value);
    }

    /**
     * The value with the given number of decimals, such as 4.3 or 5.0 for one decimal.
     */
    public static String toNumber(float value, int decimals) {
        return String.format(Locale.ROOT, "%." + decimals + "f", value);
    }

    public static String toString(int value) {
        return String.valueOf(value);
    }

}
