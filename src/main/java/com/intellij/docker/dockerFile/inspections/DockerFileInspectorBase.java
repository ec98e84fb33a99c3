package com.intellij.docker.dockerFile.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.docker.dockerFile.parser.psi.DockerFileVisitor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the Dockerfile inspection visitors: keeps the holder and reports problems that span several
 * elements.
 */
public abstract class DockerFileInspectorBase extends DockerFileVisitor {
  protected final @NotNull ProblemsHolder myHolder;
  protected final boolean myOnTheFly;

  protected DockerFileInspectorBase(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    myHolder = holder;
    myOnTheFly = isOnTheFly;
  }

  /**
   * Reports one problem ranging from the first to the last of {@code elements}; an empty list reports
   * nothing.
   */
  protected void registerProblem(@NotNull List<? extends PsiElement> elements,
                                 @Nls @NotNull String message,
                                 @NotNull ProblemHighlightType highlightType,
                                 LocalQuickFix @NotNull ... fixes) {
    if (elements.isEmpty()) return;
    myHolder.registerProblem(myHolder.getManager().createProblemDescriptor(
      elements.get(0), elements.get(elements.size() - 1), message, highlightType, myOnTheFly, fixes));
  }

  /**
   * Groups tokens into words: white space, given or found in the tree between two tokens, ends a
   * word, so {@code ubuntu:22.04} stays one word even when the {@code :} is not among the tokens.
   * White space tokens themselves belong to no word.
   */
  protected static @NotNull List<List<PsiElement>> separateWords(@NotNull List<? extends PsiElement> tokens) {
    List<List<PsiElement>> words = new ArrayList<>();
    List<PsiElement> word = null;
    int wordEnd = -1;
    for (PsiElement token : tokens) {
      if (token instanceof PsiWhiteSpace) {
        word = null;
        continue;
      }
      if (word == null || hasWhiteSpaceBefore(token, wordEnd)) {
        word = new ArrayList<>();
        words.add(word);
      }
      word.add(token);
      wordEnd = token.getTextRange().getEndOffset();
    }
    return words;
  }

  private static boolean hasWhiteSpaceBefore(@NotNull PsiElement token, int from) {
    for (PsiElement leaf = PsiTreeUtil.prevLeaf(token); leaf != null && leaf.getTextRange().getStartOffset() >= from; leaf = PsiTreeUtil.prevLeaf(leaf)) {
      if (leaf instanceof PsiWhiteSpace) return true;
    }
    return false;
  }
}
