// Stand-in for the IDE platform's IconUtil: blank 16x16 placeholder icons.
package com.intellij.util;

import com.intellij.util.ui.EmptyIcon;

import javax.swing.Icon;

public final class IconUtil {
  private IconUtil() {
  }

  public static Icon getAddIcon() {
    return EmptyIcon.create(16);
  }

  public static Icon getIcon(com.intellij.openapi.vfs.VirtualFile file, int flags, com.intellij.openapi.project.Project project) {
    return EmptyIcon.create(16);
  }
}
