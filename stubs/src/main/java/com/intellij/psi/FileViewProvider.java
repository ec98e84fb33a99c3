// Stand-in for the IDE platform's FileViewProvider: the text, file, language and manager a PSI file is made from.
package com.intellij.psi;

import com.intellij.lang.Language;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileViewProvider {
  private final PsiManager myManager;
  private final com.intellij.openapi.vfs.VirtualFile myVirtualFile;
  private final String myName;
  private final CharSequence myText;

  /**
   * language is dropped and cannot be asked back, unlike the platform's providers, which keep a
   * base language.
   */
  public FileViewProvider(@Nullable PsiManager manager,
                          @Nullable com.intellij.openapi.vfs.VirtualFile virtualFile,
                          @NotNull String name,
                          @NotNull CharSequence text,
                          @NotNull Language language) {
    myManager = manager;
    myVirtualFile = virtualFile;
    myName = name;
    myText = text;
  }

  public @Nullable PsiManager getManager() {
    return myManager;
  }

  public @Nullable com.intellij.openapi.vfs.VirtualFile getVirtualFile() {
    return myVirtualFile;
  }

  public @NotNull String getName() {
    return myName;
  }

  public @NotNull CharSequence getContents() {
    return myText;
  }
}
