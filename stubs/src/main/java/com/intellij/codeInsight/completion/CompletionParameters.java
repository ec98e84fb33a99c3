// Stand-in for the IDE platform's CompletionParameters: where completion was called.
package com.intellij.codeInsight.completion;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CompletionParameters {
  private final PsiElement myPosition;
  private final PsiFile myOriginalFile;
  private final CompletionType myCompletionType;
  private final int myOffset;
  private final int myInvocationCount;

  /**
   * Unlike the platform, whose constructor is not public and also takes the editor and completion
   * process, this stub lets tests build parameters directly.
   */
  public CompletionParameters(@NotNull PsiElement position, @NotNull PsiFile originalFile, @NotNull CompletionType completionType,
                              int offset, int invocationCount) {
    myPosition = position;
    myOriginalFile = originalFile;
    myCompletionType = completionType;
    myOffset = offset;
    myInvocationCount = invocationCount;
  }

  public @NotNull PsiElement getPosition() {
    return myPosition;
  }

  public @Nullable PsiElement getOriginalPosition() {
    PsiElement element = myOriginalFile.findElementAt(myOffset);
    return element != null || myOffset == 0 ? element : myOriginalFile.findElementAt(myOffset - 1);
  }

  public @NotNull PsiFile getOriginalFile() {
    return myOriginalFile;
  }

  public @NotNull CompletionType getCompletionType() {
    return myCompletionType;
  }

  public int getOffset() {
    return myOffset;
  }

  public int getInvocationCount() {
    return myInvocationCount;
  }
}
