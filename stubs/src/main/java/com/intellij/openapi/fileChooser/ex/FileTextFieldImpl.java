// Stand-in for the IDE platform's FileTextFieldImpl: path completion attached to a text field (no popup here).
package com.intellij.openapi.fileChooser.ex;

import com.intellij.openapi.Disposable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JTextField;
import java.util.Map;

public class FileTextFieldImpl {
  private final JTextField myPathTextField;
  protected boolean myAutopopup;

  public FileTextFieldImpl(@NotNull JTextField field, @NotNull LocalFsFinder finder, @NotNull LocalFsFinder.FileChooserFilter filter,
                           @NotNull Map<String, String> macroMap, @Nullable Disposable parent) {
    myPathTextField = field;
  }

  public @NotNull JTextField getField() {
    return myPathTextField;
  }
}
