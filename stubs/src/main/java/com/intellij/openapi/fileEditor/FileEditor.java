// Stand-in for the IDE platform's FileEditor: an editor tab showing a file.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;

public interface FileEditor {
  JComponent getComponent();

  default @Nullable VirtualFile getFile() {
    return null;
  }

  default String getName() {
    return "";
  }
}
