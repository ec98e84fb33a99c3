// Stand-in for the IDE platform's ConcurrentCollectionFactory: creates concurrent maps.
package com.intellij.concurrency;

import org.jetbrains.annotations.NotNull;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class ConcurrentCollectionFactory {
  private ConcurrentCollectionFactory() {
  }

  public static <K, V> @NotNull ConcurrentMap<K, V> createConcurrentMap() {
    return new ConcurrentHashMap<>();
  }
}
