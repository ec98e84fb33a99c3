// Stand-in for the IDE platform's FileEditorManager: the open editors of a project (none here).
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * No editor is ever open in this stub, so every query gives null or an empty array, unlike the
 * platform.
 */
public class FileEditorManager {
  private static final Map<Project, FileEditorManager> INSTANCES = Collections.synchronizedMap(new WeakHashMap<>());

  private final Project myProject;

  protected FileEditorManager(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull FileEditorManager getInstance(@NotNull Project project) {
    return INSTANCES.computeIfAbsent(project, FileEditorManager::new);
  }

  public @Nullable Editor getSelectedTextEditor() {
    return null;
  }

  public FileEditor @NotNull [] getAllEditors() {
    return new FileEditor[0];
  }

  public VirtualFile @NotNull [] getOpenFiles() {
    return VirtualFile.EMPTY_ARRAY;
  }

  public VirtualFile @NotNull [] getSelectedFiles() {
    return VirtualFile.EMPTY_ARRAY;
  }
}
