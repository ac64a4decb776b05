/*
 * Reflection helpers that look up fields and methods by name and read, write or invoke them,
 * turning lookup and access failures into null results or silent no-ops instead of exceptions.
 */
package com.tsengvn.typekit;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class ReflectionUtils {

    /**
     * Looks only at fields declared by clazz itself, not superclasses; returns null when absent,
     * otherwise the field made accessible.
     */
    static Field getField(Class clazz, String field) {
        Field f = null;

        try {
            f = clazz.getDeclaredField(field);
            f.setAccessible(true);
        } catch (NoSuchFieldException ignored) {

        }

        return f;
    }

    static Object getValue(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            return null;
        }
    }

    /**
     * An access failure is swallowed, leaving the field unchanged with no signal to the caller.
     */
    static void setValue(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {

        }
    }

    /**
     * Searches public methods, inherited ones included, and returns the first whose name matches
     * regardless of parameters, so with overloads the pick depends on the order getMethods
     * reports.
     */
    static Method getMethod(Class clazz, String method) {
        for (Method m : clazz.getMethods()) {
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                return m;
            }
        }
        return null;
    }

    /**
     * A null method is a no-op, the return value is discarded, and failures inside the target are
     * only printed.
     */
    static void invokeMethod(Object object, Method m, Object... args) {
        if (m == null) return;
        try {
            m.invoke(object, args);
        } catch (IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
    }

}
