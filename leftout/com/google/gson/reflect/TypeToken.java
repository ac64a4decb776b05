/*
 * Captures a full generic Type and keeps it with its raw class and a precomputed hash. The type
 * comes either from the type argument of an anonymous subclass or from an explicit Type passed to
 * get. Both paths canonicalize the type, so equals and hashCode compare types by structure through
 * $Gson$Types rather than by identity.
 */
package com.google.gson.reflect;

import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TypeToken<T> {
  final Class<? super T> rawType;
  final Type type;
  final int hash;

  /**
   * Reads T from the anonymous subclass's generic superclass; for example, new
   * TypeToken<List<String>>(){} yields List<String>, with List as its raw type.
   */
  protected TypeToken() {
    this.type = getSuperclassTypeParameter(getClass());
    this.rawType = (Class<? super T>) $Gson$Types.getRawType(this.type);
    this.hash = this.type.hashCode();
  }

  /**
   * Rejects a null type, then normalises it through canonicalize so that equal types compare and hash alike.
   */
  @SuppressWarnings({"unchecked"})
  TypeToken(Type type) {
    this.type = $Gson$Types.canonicalize($Gson$Preconditions.checkNotNull(type));
    this.rawType = (Class<? super T>) $Gson$Types.getRawType(this.type);
    this.hash = this.type.hashCode();
  }

  public static <T> TypeToken<T> get(Class<T> type) {
    return new TypeToken<T>(type);
  }

  public static TypeToken<?> get(Type type) {
    return new TypeToken<Object>(type);
  }

  static Type getSuperclassTypeParameter(Class<?> subclass) {
    Type superclass = subclass.getGenericSuperclass();
    // A subclass written without a type argument has a plain Class as its generic superclass, so
    // there is no T to capture and construction fails here.
    if (superclass instanceof Class) {
      throw new RuntimeException("Missing type parameter.");
    }
    ParameterizedType parameterized = (ParameterizedType) superclass;
    // Only the first argument is taken, because TypeToken declares a single type parameter.
    return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
  }

  public final Class<? super T> getRawType() {
    return this.rawType;
  }

  public final Type getType() {
    return this.type;
  }

  @Override
  public final boolean equals(Object o) {
    // Compares canonical types, so two tokens built differently for the same generic type are
    // equal regardless of their concrete subclass.
    return (o instanceof TypeToken && $Gson$Types.equals(this.type, ((TypeToken)o).type));
  }

  @Override
  public final int hashCode() {
    // The hash is computed once in the constructor from the final type, so it stays consistent
    // with equals.
    return this.hash;
  }

  @Override
  public final String toString() {
    return $Gson$Types.typeToString(this.type);
  }
}
