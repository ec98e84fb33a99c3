// Stand-in for the IDE platform's ProjectView: the project tree tool window (nothing is shown here; the selected file is kept).
package com.intellij.ide.projectView;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class ProjectView {
  private static final Map<Project, ProjectView> INSTANCES = Collections.synchronizedMap(new WeakHashMap<>());

  private final Project myProject;
  private String myCurrentViewId;
  private volatile VirtualFile mySelectedFile;

  protected ProjectView(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull ProjectView getInstance(@NotNull Project project) {
    return INSTANCES.computeIfAbsent(project, ProjectView::new);
  }

  public void changeView(@NotNull String viewId) {
    myCurrentViewId = viewId;
  }

  /** Selects the file in the project tree (here: remembers it, for the host to show). */
  public void select(@Nullable Object element, @Nullable VirtualFile file, boolean requestFocus) {
    mySelectedFile = file;
  }

  public @Nullable VirtualFile getSelectedFile() {
    return mySelectedFile;
  }
}
