// Stand-in for the IDE platform's ServiceViewActionUtils: reads the selected Services view nodes out of an action's data context.
package com.intellij.execution.services;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public final class ServiceViewActionUtils {
  public static final DataKey<Set<ServiceViewContributor<?>>> CONTRIBUTORS_KEY = DataKey.create("serviceViewContributors");

  private ServiceViewActionUtils() { }

  public static <T> T getTarget(AnActionEvent e, Class<T> clazz) {
    Object[] items = e.getData(PlatformCoreDataKeys.SELECTED_ITEMS);
    return items != null && items.length == 1 && clazz.isInstance(items[0]) ? clazz.cast(items[0]) : null;
  }

  public static <T> List<T> getTargets(AnActionEvent e, Class<T> clazz) {
    Object[] items = e.getData(PlatformCoreDataKeys.SELECTED_ITEMS);
    if (items == null) return Collections.emptyList();
    List<T> result = new ArrayList<>();
    for (Object item : items) {
      if (clazz.isInstance(item)) result.add(clazz.cast(item));
    }
    return result;
  }
}
