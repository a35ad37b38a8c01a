/*
 * Stand-in for the cat.lib.utils library, which no package registry serves: a small working
 * replacement with only what this app calls.
 */
package cat.lib.utils;

public class StringUtils {

    public static boolean isNotEmpty(String text) {
        return text != null && text.length() > 0;
    }

    /**
     * The first n characters of text, or the whole text when it is shorter.
     */
    public static String copy(String text, int n) {
        return text.length() > n ? text.substring(0, n) : text;
    }

    public static String toUpperCase(String text) {
        return text == null ? null : text.toUpperCase();
    }

    /**
     * Replaces every occurrence of find in text.
     */
    public static String substString(String text, String find, String replacement) {
        return substString(text, find, replacement, (byte) 0, 0, true);
    }

    /**
     * Replaces occurrences of find in text, searching from index from: at most times occurrences
     * (0 for all of them), matching case only when matchCase is set.
     */
    public static String substString(String text, String find, String replacement, byte times, int from, boolean matchCase) {
        if (text == null || !isNotEmpty(find)) return text;

        StringBuilder out = new StringBuilder(text.substring(0, from));
        int done = 0;
        int pos = from;
        for (int i = from; i <= text.length() - find.length() && (times == 0 || done < times); i++) {
            if (text.regionMatches(!matchCase, i, find, 0, find.length())) {
                out.append(text, pos, i).append(replacement);
                pos = i + find.length();
                i = pos - 1;
                done++;
            }
        }
        return out.append(text.substring(pos)).toString();
    }

}
