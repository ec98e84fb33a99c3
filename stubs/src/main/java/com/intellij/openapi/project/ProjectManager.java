// Stand-in for the IDE platform's ProjectManager: the open projects and the default project.
package com.intellij.openapi.project;

import com.intellij.openapi.project.ex.ProjectManagerEx;
import org.jetbrains.annotations.NotNull;

public abstract class ProjectManager {
  public static @NotNull ProjectManager getInstance() {
    return ProjectManagerEx.getInstanceEx();
  }

  public abstract @NotNull Project getDefaultProject();

  public abstract Project @NotNull [] getOpenProjects();
}
