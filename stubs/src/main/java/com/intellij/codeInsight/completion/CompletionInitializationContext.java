// Stand-in for the IDE platform's CompletionInitializationContext: set-up of a completion run, such as its dummy identifier.
package com.intellij.codeInsight.completion;

import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public class CompletionInitializationContext {
  /**
   * The platform's default dummy identifier is "IntellijIdeaRulezzz ", not this text.
   */
  public static final String DUMMY_IDENTIFIER = "CompletionDummyIdentifier ";

  private final PsiFile myFile;
  private final CompletionType myCompletionType;
  private String myDummyIdentifier = DUMMY_IDENTIFIER;

  public CompletionInitializationContext(@NotNull PsiFile file, @NotNull CompletionType completionType) {
    myFile = file;
    myCompletionType = completionType;
  }

  public @NotNull PsiFile getFile() {
    return myFile;
  }

  public @NotNull CompletionType getCompletionType() {
    return myCompletionType;
  }

  public @NotNull String getDummyIdentifier() {
    return myDummyIdentifier;
  }

  public void setDummyIdentifier(@NotNull String dummyIdentifier) {
    myDummyIdentifier = dummyIdentifier;
  }
}
