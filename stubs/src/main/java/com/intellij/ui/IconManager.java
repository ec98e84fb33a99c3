// Stand-in for the IDE platform's IconManager: icon paths load blank 16x16 placeholders.
package com.intellij.ui;

import com.intellij.util.ui.EmptyIcon;

import javax.swing.Icon;

public class IconManager {
  private static final IconManager INSTANCE = new IconManager();

  public static IconManager getInstance() {
    return INSTANCE;
  }

  public Icon loadRasterizedIcon(String path, ClassLoader classLoader, long cacheKey, int flags) {
    return EmptyIcon.create(16);
  }

  public Icon loadRasterizedIcon(String path, String expUIPath, ClassLoader classLoader, long cacheKey, int flags) {
    return EmptyIcon.create(16);
  }
}
