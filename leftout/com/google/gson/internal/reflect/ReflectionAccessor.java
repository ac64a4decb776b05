/*
 * Chooses one accessor once, when the class loads: the plain setAccessible variant below Java 9
 * and UnsafeReflectionAccessor otherwise. Every caller then shares that instance through
 * getInstance.
 */
package com.google.gson.internal.reflect;

import com.google.gson.internal.JavaVersion;

import java.lang.reflect.AccessibleObject;

public abstract class ReflectionAccessor {
  private static final ReflectionAccessor INSTANCE =
      (JavaVersion.getMajorJavaVersion() < 9) ? new PreJava9ReflectionAccessor() : new UnsafeReflectionAccessor();

  public static ReflectionAccessor getInstance() {
    return INSTANCE;
  }

  public abstract void makeAccessible(AccessibleObject ao);
}
