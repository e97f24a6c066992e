package com.pelsabex.yiwifi.util;

public class StringUtils {

    /**
     * Checks if the string is null, empty, or contains only whitespace.
     */
    public static boolean isBlank(CharSequence str) {
        // A null, empty or whitespace-only value counts as blank; for example, " \t" returns true.
        if (str != null) {
            int length = str.length();
            if (length != 0) {
                for (int i = 0; i < length; i++) {
                    if (!Character.isWhitespace(str.charAt(i))) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Checks whether the trimmed string is wrapped in braces or brackets, like a JSON object or array.
     */
    public static boolean isJson(String str) {
        if (str == null || str.length() == 0) {
            return false;
        }

        // This is a bracket check only, so "{x]" returns false and "{ not json }" returns true.
        String val = str.trim();
        return (val.startsWith("{") && val.endsWith("}")) || (val.startsWith("[") && val.endsWith("]"));
    }

}
