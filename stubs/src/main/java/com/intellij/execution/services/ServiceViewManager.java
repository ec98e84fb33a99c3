// Stand-in for the IDE platform's ServiceViewManager: selects and expands services of a project's Services view (here: remembers them).
package com.intellij.execution.services;

import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CompletableFuture;

public class ServiceViewManager {
  private static final Map<Project, ServiceViewManager> ourManagers = new WeakHashMap<>();

  private volatile Object mySelected;
  private volatile Object myExpanded;

  public static ServiceViewManager getInstance(Project project) {
    synchronized (ourManagers) {
      return ourManagers.computeIfAbsent(project, p -> new ServiceViewManager());
    }
  }

  /**
   * Only records the service and returns an already completed future, ignoring the other
   * arguments; the platform manager actually selects and shows the node in the Services view.
   */
  public CompletableFuture<Void> select(Object service, Class<?> contributorClass, boolean activate, boolean focus) {
    mySelected = service;
    return CompletableFuture.completedFuture(null);
  }

  public CompletableFuture<Void> expand(Object service, Class<?> contributorClass) {
    myExpanded = service;
    return CompletableFuture.completedFuture(null);
  }

  public Object getSelected() { return mySelected; }

  public Object getExpanded() { return myExpanded; }
}
