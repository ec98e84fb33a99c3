// Stand-in for the IDE platform's ItemPresentation: text and icon of an item.
package com.intellij.navigation;

import javax.swing.Icon;
import org.jetbrains.annotations.Nullable;

public interface ItemPresentation {
  @Nullable String getPresentableText();

  default @Nullable String getLocationString() {
    return null;
  }

  @Nullable Icon getIcon(boolean unused);
}
