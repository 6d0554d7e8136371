/*
 * isEmpty is true only for null or zero length, while isBlank also accepts text that trims to
 * nothing, so "  " is blank but not empty.
 */
package com.ishumei.util;

/**
 * The SDK's second layer over its hidden strings (each hands back what it is given), and blank checks.
 */
public final class StringHelper {

    public static String decodeKey(String text) {
        return text;
    }

    public static String reveal(String text) {
        return text;
    }

    public static String transform(String text) {
        return text;
    }

    public static String decode(String text) {
        return text;
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }
}
