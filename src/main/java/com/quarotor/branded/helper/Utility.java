/*
 * Static text helper used to keep analytics values short.
 */
package com.quarotor.branded.helper;

public class Utility {

    /**
     * Cuts text longer than length to its first length characters followed by "...".
     */
    public static String truncate(String text, int length) {
        if (text.length() <= length)
            return text;

        // The result has length + 3 characters: a 120-character text with length 97 becomes 100
        // characters.
        return text.substring(0, length) + "...";
    }
}
