/*
 * Loads a class by its full name and lists every field it declares itself, private ones included
 * and inherited ones left out.
 */
package com.ishumei.util;

import java.lang.reflect.Field;

public final class ReflectUtil {

    /** The fields the named class declares. */
    public static Field[] getFields(String className) throws ClassNotFoundException {
        return Class.forName(className).getDeclaredFields();
    }
}
