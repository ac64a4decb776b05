// Stand-in for the e-ink SDK's ReflectUtil: reflection that answers null or 0 instead of throwing
// when a class, method or field is absent.
package com.vallezo.android.sdk.utils;

import java.lang.reflect.Method;

public class ReflectUtil {

    public static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (Throwable e) {
            return null;
        }
    }

    public static Method getMethodSafely(Class cls, String name, Class... parameterTypes) {
        if (cls == null) {
            return null;
        }
        try {
            return cls.getMethod(name, parameterTypes);
        } catch (Throwable e) {
            return null;
        }
    }

    public static int getStaticIntFieldSafely(Class cls, String name) {
        if (cls == null) {
            return 0;
        }
        try {
            return cls.getField(name).getInt(null);
        } catch (Throwable e) {
            return 0;
        }
    }

    public static Object invokeMethodSafely(Method method, Object receiver, Object... args) {
        if (method == null) {
            return null;
        }
        try {
            return method.invoke(receiver, args);
        } catch (Throwable e) {
            return null;
        }
    }
}
