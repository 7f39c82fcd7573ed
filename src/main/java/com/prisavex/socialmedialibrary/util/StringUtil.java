/*
 * Helper that treats null and zero-length strings alike as empty.
 */
package com.prisavex.socialmedialibrary.util;

public class StringUtil {
    public static boolean isNullOrEmpty(String str) {
        return (str == null || str.isEmpty());
    }
}
