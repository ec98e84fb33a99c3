// Stand-in for the IDE platform's scratch RootType: a named folder of scratch files; root types are found by class.
package com.intellij.ide.scratch;

import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class RootType {
  private static final List<RootType> ROOTS = new CopyOnWriteArrayList<>();

  private final String myId;
  private final String myDisplayName;

  protected RootType(@NotNull String id, String displayName) {
    myId = id;
    myDisplayName = displayName;
    ROOTS.add(this);
  }

  public final @NotNull String getId() {
    return myId;
  }

  public final String getDisplayName() {
    return myDisplayName;
  }

  public static synchronized <T extends RootType> @NotNull T findByClass(@NotNull Class<T> aClass) {
    for (RootType root : ROOTS) {
      if (aClass.isInstance(root)) return aClass.cast(root);
    }
    // A root type of a class not created yet is built here through its no-argument constructor;
    // the platform looks root types up among registered extensions instead.
    try {
      return aClass.getDeclaredConstructor().newInstance();
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Cannot create root type " + aClass.getName(), e);
    }
  }
}
