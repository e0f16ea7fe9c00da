/*
 * Holds shared string constants and an emptiness test that ShareUtils uses to guard its setters.
 */
package com.welvavo.agent.util;

import java.util.Locale;

public class StringUtil {
    public static final String DIVIDER_COMMA = ",";
    public static final String DIVIDER_LINE = "-";
    public static final String UTF_8 = "UTF-8";
    public static final String SPACE = " ";
    public static final String EMPTY_STRING = "";

    public static boolean isEmpty(CharSequence str) {
        // Null, zero length, and the text "null" in any letter case all count as empty; for
        // example "Null" uppercases to "NULL" and matches.
        return str == null || str.length() == 0 || str.toString().toUpperCase(Locale.getDefault()).equals("NULL");
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }
}
