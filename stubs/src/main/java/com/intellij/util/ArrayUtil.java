// Stand-in for the IDE platform's ArrayUtil: the array helpers the plug-in calls.
package com.intellij.util;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.lang.reflect.Array;

public final class ArrayUtil extends ArrayUtilRt {
  private ArrayUtil() {
  }

  @SuppressWarnings("unchecked")
  public static <T> T @NotNull [] append(T @NotNull [] src, @Nullable T element, @NotNull Class<T> componentType) {
    T[] result = (T[])Array.newInstance(componentType, src.length + 1);
    System.arraycopy(src, 0, result, 0, src.length);
    result[src.length] = element;
    return result;
  }

  public static <T> T @NotNull [] append(T @NotNull [] src, @Nullable T element) {
    T[] result = java.util.Arrays.copyOf(src, src.length + 1);
    result[src.length] = element;
    return result;
  }

  public static <T> @Nullable T getFirstElement(T @Nullable [] array) {
    return array == null || array.length == 0 ? null : array[0];
  }

  public static <T> @Nullable T getLastElement(T @Nullable [] array) {
    return array == null || array.length == 0 ? null : array[array.length - 1];
  }

  @Contract("null -> true")
  public static boolean isEmpty(Object @Nullable [] array) {
    return array == null || array.length == 0;
  }
}
