// Stand-in for the IDE platform's IconLoader: icons are blank placeholders, so a disabled icon is the same icon.
package com.intellij.openapi.util;

import javax.swing.Icon;

public final class IconLoader {
  private IconLoader() {
  }

  public static Icon getDisabledIcon(Icon icon) {
    return icon;
  }
}
