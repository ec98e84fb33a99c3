// Stand-in for the IDE platform's CopyPasteManager: puts contents on the system clipboard (kept in memory when there is none).
package com.intellij.openapi.ide;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.Transferable;

public class CopyPasteManager {
  private static final CopyPasteManager INSTANCE = new CopyPasteManager();
  private Transferable myContents;

  public static @NotNull CopyPasteManager getInstance() {
    return INSTANCE;
  }

  public void setContents(@NotNull Transferable content) {
    myContents = content;
    if (!GraphicsEnvironment.isHeadless()) {
      try {
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(content, null);
      }
      catch (IllegalStateException ignored) {
      }
    }
  }

  public @Nullable Transferable getContents() {
    return myContents;
  }
}
