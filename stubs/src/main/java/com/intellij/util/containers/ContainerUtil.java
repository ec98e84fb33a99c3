// Stand-in for the IDE platform's ContainerUtil: the collection helpers the plug-in calls.
package com.intellij.util.containers;

import com.intellij.util.Function;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

public final class ContainerUtil {
  private ContainerUtil() {
  }

  public static <T, V> @NotNull List<V> map(@NotNull Iterable<? extends T> iterable, @NotNull Function<? super T, ? extends V> mapping) {
    List<V> result = new ArrayList<>();
    for (T t : iterable) result.add(mapping.fun(t));
    return result;
  }

  public static <T, V> @NotNull List<V> map(T @NotNull [] array, @NotNull Function<? super T, ? extends V> mapping) {
    List<V> result = new ArrayList<>(array.length);
    for (T t : array) result.add(mapping.fun(t));
    return result;
  }

  public static <T, V> @NotNull Set<V> map2Set(@NotNull Collection<? extends T> collection, @NotNull Function<? super T, ? extends V> mapper) {
    Set<V> result = new LinkedHashSet<>();
    for (T t : collection) result.add(mapper.fun(t));
    return result;
  }

  public static <T, V> @NotNull Set<V> map2Set(T @NotNull [] array, @NotNull Function<? super T, ? extends V> mapper) {
    Set<V> result = new LinkedHashSet<>();
    for (T t : array) result.add(mapper.fun(t));
    return result;
  }

  public static <T> boolean exists(@NotNull Iterable<? extends T> iterable, @NotNull Predicate<? super T> condition) {
    for (T t : iterable) {
      if (condition.test(t)) return true;
    }
    return false;
  }

  public static <T> boolean exists(T @NotNull [] array, @NotNull Predicate<? super T> condition) {
    for (T t : array) {
      if (condition.test(t)) return true;
    }
    return false;
  }

  @Contract("null -> true")
  public static boolean isEmpty(@Nullable Collection<?> collection) {
    return collection == null || collection.isEmpty();
  }

  public static <T> @Nullable T getLastItem(@Nullable List<? extends T> list) {
    return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
  }

  public static <T> @Nullable T getFirstItem(@Nullable Collection<? extends T> items) {
    if (items == null || items.isEmpty()) return null;
    Iterator<? extends T> iterator = items.iterator();
    return iterator.next();
  }

  public static <T> @NotNull List<T> append(@NotNull List<? extends T> list, T @NotNull ... values) {
    List<T> result = new ArrayList<>(list);
    for (T value : values) result.add(value);
    return result;
  }

  public static <T> boolean equalsIdentity(@NotNull List<? extends T> list1, @NotNull List<? extends T> list2) {
    if (list1.size() != list2.size()) return false;
    for (int i = 0; i < list1.size(); i++) {
      if (list1.get(i) != list2.get(i)) return false;
    }
    return true;
  }

  public static <T> @NotNull ConcurrentList<T> createConcurrentList() {
    return new LockFreeList<>();
  }

  public static <T> @NotNull List<T> createLockFreeCopyOnWriteList() {
    return new CopyOnWriteArrayList<>();
  }

  public static <T> @NotNull List<T> filter(@NotNull Iterable<? extends T> iterable, @NotNull Predicate<? super T> condition) {
    List<T> result = new ArrayList<>();
    for (T t : iterable) {
      if (condition.test(t)) result.add(t);
    }
    return result;
  }

  private static final class LockFreeList<T> extends CopyOnWriteArrayList<T> implements ConcurrentList<T> {
  }
}
