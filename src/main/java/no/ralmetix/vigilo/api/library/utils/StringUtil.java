/*
 * Holds one static text helper. It walks the characters once and tracks whether the previous
 * character was whitespace.
 */
package no.ralmetix.vigilo.api.library.utils;

public final class StringUtil {

    /**
     * Upper-cases the first letter of every word and leaves the other letters as they are:
     * "lunch at noon" gives "Lunch At Noon".
     */
    public static String capitalizeEveryWord(String string) {
        StringBuilder builder = new StringBuilder(string.length());
        boolean wordStart = true;
        for (char c : string.toCharArray()) {
            builder.append(wordStart ? Character.toUpperCase(c) : c);
            // Any whitespace, including tabs and line breaks, starts a new word, so "a\tb" gives
            // "A\tB". A letter after punctuation such as a hyphen is left alone, and an empty
            // string gives an empty string.
            wordStart = Character.isWhitespace(c);
        }
        return builder.toString();
    }
}
