// Stand-in for the IDE platform's RecursionManager: runs a computation unless the same key is already being computed on this thread.
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Supplier;

public final class RecursionManager {
  private static final ThreadLocal<Set<Object>> IN_PROGRESS = ThreadLocal.withInitial(HashSet::new);

  private RecursionManager() {
  }

  public static <T> @Nullable T doPreventingRecursion(@NotNull Object key, boolean memoize, @NotNull Supplier<? extends T> computation) {
    Set<Object> inProgress = IN_PROGRESS.get();
    if (!inProgress.add(key)) return null;
    try {
      return computation.get();
    }
    finally {
      inProgress.remove(key);
    }
  }
}
