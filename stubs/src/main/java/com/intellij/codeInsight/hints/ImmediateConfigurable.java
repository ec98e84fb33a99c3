// Stand-in for the IDE platform's ImmediateConfigurable: the settings component of an inlay provider.
package com.intellij.codeInsight.hints;

import javax.swing.JComponent;
import org.jetbrains.annotations.NotNull;

public interface ImmediateConfigurable {
  @NotNull JComponent createComponent(@NotNull ChangeListener listener);
}
