// Stand-in for the IDE platform's FileTemplate: a named text template for new files.
package com.intellij.ide.fileTemplates;

import org.jetbrains.annotations.NotNull;

public interface FileTemplate {
  @NotNull String getName();

  @NotNull String getExtension();

  @NotNull String getText();

  void setText(String text);
}
