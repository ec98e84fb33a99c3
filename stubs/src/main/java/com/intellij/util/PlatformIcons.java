// Stand-in for the IDE platform's PlatformIcons: blank 16x16 placeholder icons.
package com.intellij.util;

import com.intellij.util.ui.EmptyIcon;

import javax.swing.Icon;

public interface PlatformIcons {
  Icon SELECT_ALL_ICON = EmptyIcon.create(16);
  Icon UNSELECT_ALL_ICON = EmptyIcon.create(16);
}
