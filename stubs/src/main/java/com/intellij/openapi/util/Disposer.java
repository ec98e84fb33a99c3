// Stand-in for the IDE platform's Disposer: a parent/child tree of Disposables; disposing a parent disposes its children first (last registered first).
package com.intellij.openapi.util;

import com.intellij.openapi.Disposable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Disposer {
  private static final Object LOCK = new Object();
  private static final Map<Disposable, LinkedHashSet<Disposable>> CHILDREN = new IdentityHashMap<>();
  private static final Map<Disposable, Disposable> PARENT = new IdentityHashMap<>();
  private static final Set<Disposable> DISPOSED = Collections.newSetFromMap(new java.util.WeakHashMap<>());

  private Disposer() {
  }

  public static @NotNull Disposable newDisposable() {
    return newDisposable("newDisposable");
  }

  public static @NotNull Disposable newDisposable(@NotNull String debugName) {
    return new Disposable() {
      @Override
      public void dispose() {
      }

      @Override
      public String toString() {
        return debugName;
      }
    };
  }

  public static @NotNull Disposable newDisposable(@NotNull Disposable parent) {
    Disposable result = newDisposable();
    register(parent, result);
    return result;
  }

  public static @NotNull CheckedDisposable newCheckedDisposable() {
    return new CheckedDisposable() {
      private volatile boolean disposed;

      @Override
      public boolean isDisposed() {
        return disposed;
      }

      @Override
      public void dispose() {
        disposed = true;
      }
    };
  }

  public static @NotNull CheckedDisposable newCheckedDisposable(@NotNull Disposable parent) {
    CheckedDisposable result = newCheckedDisposable();
    register(parent, result);
    return result;
  }

  public static void register(@NotNull Disposable parent, @NotNull Disposable child) {
    if (parent == child) throw new IllegalArgumentException("Cannot register to itself: " + parent);
    boolean disposeNow;
    synchronized (LOCK) {
      disposeNow = DISPOSED.contains(parent);
      if (!disposeNow) {
        Disposable oldParent = PARENT.put(child, parent);
        if (oldParent != null && oldParent != parent) {
          LinkedHashSet<Disposable> siblings = CHILDREN.get(oldParent);
          if (siblings != null) siblings.remove(child);
        }
        CHILDREN.computeIfAbsent(parent, k -> new LinkedHashSet<>()).add(child);
      }
    }
    // This stub disposes the child at once when the parent is already disposed, unlike the
    // platform, where register throws instead.
    if (disposeNow) dispose(child);
  }

  public static boolean isDisposed(@NotNull Disposable disposable) {
    synchronized (LOCK) {
      return DISPOSED.contains(disposable);
    }
  }

  public static @Nullable Disposable getParent(@NotNull Disposable disposable) {
    synchronized (LOCK) {
      return PARENT.get(disposable);
    }
  }

  public static void dispose(@NotNull Disposable disposable) {
    List<Disposable> children;
    synchronized (LOCK) {
      if (!DISPOSED.add(disposable)) return;
      LinkedHashSet<Disposable> set = CHILDREN.remove(disposable);
      children = set == null ? new ArrayList<>() : new ArrayList<>(set);
    }
    Collections.reverse(children);
    RuntimeException failure = null;
    for (Disposable child : children) {
      try {
        dispose(child);
      }
      catch (RuntimeException e) {
        if (failure == null) failure = e;
      }
    }
    try {
      disposable.dispose();
    }
    finally {
      synchronized (LOCK) {
        Disposable parent = PARENT.remove(disposable);
        if (parent != null) {
          LinkedHashSet<Disposable> siblings = CHILDREN.get(parent);
          if (siblings != null) siblings.remove(disposable);
        }
      }
    }
    if (failure != null) throw failure;
  }
}
