/*
 * Reports Dockerfile instructions whose argument count is wrong: FROM, ARG and STOPSIGNAL may have
 * at most one word, and ADD or COPY need at least two arguments. buildVisitor hands an
 * ArgumentCountInspector to Docker PSI files only. Each visit method skips commands that contain
 * parse errors and gathers the argument tokens from the PSI. It then passes them to
 * requireAtMaxOneWord or requireAtLeastN, which choose the element to highlight and register the
 * problem in the holder shared through the base class.
 */
package com.intellij.docker.dockerFile.inspections;

import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.docker.dockerFile.DockerPsiFile;
import com.intellij.docker.dockerFile.parser.psi.DockerFileAddOrCopyCommand;
import com.intellij.docker.dockerFile.parser.psi.DockerFileArgCommand;
import com.intellij.docker.dockerFile.parser.psi.DockerFileArgDeclaration;
import com.intellij.docker.dockerFile.parser.psi.DockerFileFileOrUrl;
import com.intellij.docker.dockerFile.parser.psi.DockerFileFromCommand;
import com.intellij.docker.dockerFile.parser.psi.DockerFileParametersInJsonForm;
import com.intellij.docker.dockerFile.parser.psi.DockerFileStopSignalCommand;
import com.intellij.docker.dockerFile.parser.psi.DockerFileStringLiteral;
import com.intellij.docker.i18n.DockerBundle;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public final class DockerFileArgumentCountInspection extends LocalInspectionTool {
  private static class ArgumentCountInspector extends DockerFileInspectorBase {
    ArgumentCountInspector(@NotNull final ProblemsHolder problemsHolder,
                           final boolean isOnTheFly) {
      super(problemsHolder, isOnTheFly);
    }

    @Override
    public void visitFromCommand(@NotNull DockerFileFromCommand cmd) {
      // Skipping commands that contain error elements keeps count warnings from piling on top of
      // parse errors, where the argument lists may be incomplete.
      if (PsiTreeUtil.hasErrorElements(cmd)) {
        return;
      }

      // EXCPECTED
      //   - ONE argument
      //   > FROM [--platform=<platform>] <image> [AS <name>]
      //   > FROM [--platform=<platform>] <image>[:<tag>] [AS <name>]
      //   > FROM [--platform=<platform>] <image>[@<digest>] [AS <name>]
      requireAtMaxOneWord(cmd.getNameChainList());
    }

    @Override
    public void visitAddOrCopyCommand(@NotNull DockerFileAddOrCopyCommand cmd) {
      if (PsiTreeUtil.hasErrorElements(cmd)) {
        return;
      }

      // A heredoc carries the source content in a form these argument lists do not cover, so
      // counting it would give false results.
      if (cmd.getHeredoc() != null) {
        return; // can't analyze heredoc
      }

      // EXPECTED
      //   - AT LEAST TWO arguments
      final DockerFileParametersInJsonForm jsonForm = cmd.getParametersInJsonForm();
      // In JSON form the left bracket is the fallback anchor when there are no literals, and
      // forceAtEOL is false, so the marker can land on the token after the last literal.
      if (jsonForm != null) {
        final List<DockerFileStringLiteral> literals = jsonForm.getStringLiteralList();
        final PsiElement leftBracket = jsonForm.getFirstChild();

        requireAtLeastN(2, literals, leftBracket, false);
      }
      else {
        final List<DockerFileFileOrUrl> uris = cmd.getFileOrUrlList();
        // ADD is used when its keyword is present, otherwise COPY; if both are null and there are
        // no uris, requireAtLeastN has no anchor and reports nothing.
        final PsiElement keyword = Optional.ofNullable(cmd.getAddKeyword()).orElse(cmd.getCopyKeyword());

        requireAtLeastN(2, uris, keyword, true);
      }
    }

    /**
     * Only the value after '=' in ARG is checked, with its child elements as tokens; a missing
     * declaration or value gives an empty list, which passes.
     */
    @Override
    public void visitArgCommand(@NotNull DockerFileArgCommand cmd) {
      if (PsiTreeUtil.hasErrorElements(cmd)) {
        return;
      }

      // EXCPECTED
      //   - ONE argument.
      final List<PsiElement> valueTokens =
        Optional.ofNullable(cmd.getArgDeclaration())
          .map(DockerFileArgDeclaration::getAnyValue)
          .map(value -> PsiTreeUtil.getChildrenOfTypeAsList(value, PsiElement.class))
          .orElse(Collections.emptyList());

      requireAtMaxOneWord(valueTokens);
    }

    @Override
    public void visitStopSignalCommand(@NotNull DockerFileStopSignalCommand cmd) {
      if (PsiTreeUtil.hasErrorElements(cmd)) {
        return;
      }

      // EXPECTED
      //   - ONE argument
      final List<PsiElement> tokensAfterKeyword = new LinkedList<>();
      // The command's deepest last leaf bounds the walk, because nextLeaf would otherwise keep
      // going into the following commands.
      final PsiElement last = PsiTreeUtil.getDeepestLast(cmd);
      for (PsiElement next = PsiTreeUtil.nextLeaf(cmd.getKeyword()); next != null; next = PsiTreeUtil.nextLeaf(next)) {
        tokensAfterKeyword.add(next);
        if (next == last) {
          break;
        }
      };

      requireAtMaxOneWord(tokensAfterKeyword);
    }

    /**
     * Tokens are grouped into words by separateWords, and only the second word is highlighted; for
     * STOPSIGNAL SIGTERM x y the tokens of x are marked and y is not reported separately.
     */
    private void requireAtMaxOneWord(final List<? extends PsiElement> tokens) {
      final List<List<PsiElement>> words = separateWords(tokens);

      if (words.size() > 1) {
        final List<PsiElement> firstBad = words.get(1);
        registerProblem(
          firstBad,
          DockerBundle.message("DockerFileArgumentCountInspection.error.exactly.one.argument.required"),
          ProblemHighlightType.GENERIC_ERROR_OR_WARNING);
      }
    }

    private void requireAtLeastN(final int expectedAtLeast,
                                 final List<? extends PsiElement> args,
                                 final PsiElement highlightWhenNoArgs,
                                 final boolean forceAtEOL) {
      if (args.size() >= expectedAtLeast) {
        return;
      }

      // For COPY src there is one uri, 1 < 2, so src becomes the anchor; with no arguments the
      // fallback element is used, and a null fallback means nothing is reported.
      final PsiElement lastGood = args.isEmpty() ? highlightWhenNoArgs : args.get(args.size() - 1);
      if (lastGood == null) {
        return;
      }

      reportNotEnoughArguments(lastGood, expectedAtLeast, forceAtEOL);
    }

    private void reportNotEnoughArguments(@NotNull final PsiElement lastGood,
                                          final int expectedAtLeast,
                                          final boolean forceAtEOL) {
      @Nls final String message =
        DockerBundle.message("DockerFileArgumentCountInspection.error.at.least.N.arguments.required", expectedAtLeast);
      // With forceAtEOL the descriptor covers the last good argument, carries no quick fixes and
      // honours the on-the-fly flag.
      if (forceAtEOL) {
        final ProblemDescriptor error = myHolder.getManager().createProblemDescriptor(
          lastGood,
          message,
          new LocalQuickFix[]{},
          ProblemHighlightType.GENERIC_ERROR_OR_WARNING,
          myOnTheFly,
          true // also at end of the line
        );
        myHolder.registerProblem(error);
        return;
      }
      // Otherwise the leaf after the last argument is marked, such as the ']' in COPY ["a"]; at
      // the end of the file or before a line break the argument itself is marked, which keeps the
      // marker on its line.
      final PsiElement nextLeaf = PsiTreeUtil.nextLeaf(lastGood);
      myHolder.registerProblem(
        nextLeaf == null || nextLeaf instanceof PsiWhiteSpace && nextLeaf.getText().contains("\n")
        ? lastGood
        : nextLeaf,
        message
      );
    }
  };

  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, final boolean isOnTheFly) {
    // Files that are not Docker PSI files get the empty visitor, so nothing in them is checked.
    return (holder.getFile() instanceof DockerPsiFile)
           ? new ArgumentCountInspector(holder, isOnTheFly)
           : PsiElementVisitor.EMPTY_VISITOR;
  }
}
