// Stand-in for the IDE platform's ArrayUtilRt: empty arrays and toStringArray.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;

public class ArrayUtilRt {
  public static final String[] EMPTY_STRING_ARRAY = new String[0];
  public static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];

  public static String @NotNull [] toStringArray(@Nullable Collection<String> collection) {
    return collection == null ? EMPTY_STRING_ARRAY : collection.toArray(EMPTY_STRING_ARRAY);
  }
}
