// Stand-in for the IDE platform's serializer Accessor: a bean property as the serializer sees it.
package com.intellij.util.xmlb;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.lang.reflect.Type;

public interface Accessor {
  @NotNull String getName();

  @NotNull Class<?> getValueClass();

  @NotNull Type getGenericType();

  @Nullable Object read(@NotNull Object bean);

  void set(@NotNull Object bean, @Nullable Object value);
}
