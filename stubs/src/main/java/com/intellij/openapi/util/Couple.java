// Stand-in for the IDE platform's Couple: a pair of two values of one type.
package com.intellij.openapi.util;

import org.jetbrains.annotations.Nullable;

import java.util.Objects;

public class Couple<T> {
  public final T first;
  public final T second;

  public Couple(@Nullable T first, @Nullable T second) {
    this.first = first;
    this.second = second;
  }

  public static <T> Couple<T> of(@Nullable T first, @Nullable T second) {
    return new Couple<>(first, second);
  }

  public T getFirst() {
    return first;
  }

  public T getSecond() {
    return second;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Couple && Objects.equals(first, ((Couple<?>)o).first) && Objects.equals(second, ((Couple<?>)o).second);
  }

  @Override
  public int hashCode() {
    return Objects.hash(first, second);
  }

  @Override
  public String toString() {
    return "<" + first + "," + second + ">";
  }
}
