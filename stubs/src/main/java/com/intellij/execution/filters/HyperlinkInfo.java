// Stand-in for the IDE platform's HyperlinkInfo: what a link in console text does when followed.
package com.intellij.execution.filters;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface HyperlinkInfo {
  void navigate(@NotNull Project project);
}
