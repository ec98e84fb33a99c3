/*
 * Flags ADD or COPY instructions that copy several sources to a destination not ending in a slash,
 * and offers a quick fix that appends one. The visitor reads either the JSON-array parameters or
 * the plain file list, treats the last entry as the target, and checks its final text while
 * skipping a closing quote. Both quick fixes build the new slash by parsing a small ADD command
 * into a scratch Docker file and taking a node from that tree.
 */
package com.intellij.docker.dockerFile.inspections;

import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.docker.dockerFile.DockerLanguage;
import com.intellij.docker.dockerFile.DockerPsiFile;
import com.intellij.docker.dockerFile.lexer.DockerTokenTypes;
import com.intellij.docker.dockerFile.parser.psi.DockerFileAddOrCopyCommand;
import com.intellij.docker.dockerFile.parser.psi.DockerFileFileOrUrl;
import com.intellij.docker.dockerFile.parser.psi.DockerFileParametersInJsonForm;
import com.intellij.docker.dockerFile.parser.psi.DockerFilePathSegment;
import com.intellij.docker.dockerFile.parser.psi.DockerFileStringLiteral;
import com.intellij.docker.dockerFile.parser.psi.DockerFileVariableRefFull;
import com.intellij.docker.dockerFile.parser.psi.DockerFileVariableRefSimple;
import com.intellij.docker.dockerFile.parser.psi.DockerPsiCompositeElement;
import com.intellij.docker.i18n.DockerBundle;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.util.containers.ContainerUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public final class DockerFileAddOrCopyPathsInspection extends LocalInspectionTool {
  @Override
  public @NotNull PsiElementVisitor buildVisitor(final @NotNull ProblemsHolder holder, final boolean isOnTheFly) {
    // Files that are not Docker files get the empty visitor, so the inspection reports nothing
    // there.
    return holder.getFile() instanceof DockerPsiFile ? new AddCopyInspector(holder, isOnTheFly) : PsiElementVisitor.EMPTY_VISITOR;
  }

  private static class AddCopyInspector extends DockerFileInspectorBase {
    AddCopyInspector(@NotNull ProblemsHolder problemsHolder, final boolean isOnTheFly) {
      super(problemsHolder, isOnTheFly);
    }

    @Override
    public void visitAddOrCopyCommand(@NotNull final DockerFileAddOrCopyCommand cmd) {
      // The JSON form is checked when present; only otherwise is the space-separated file list
      // inspected.
      final DockerFileParametersInJsonForm params = cmd.getParametersInJsonForm();
      if (params != null) {
        requireJsonTargetEndsWithSlash(params.getStringLiteralList());
      }
      else {
        requireFileTargetEndsWithSlash(cmd.getFileOrUrlList());
      }
    }

    private void requireJsonTargetEndsWithSlash(@NotNull final List<DockerFileStringLiteral> jsonParams) {
      // only several sources require the target to be a folder
      if (jsonParams.size() <= 2) return;
      // For ["a", "b", "dir"] there are three literals, so "dir" is the target and must end with a
      // slash; two literals mean one source, which may be copied to a file name.
      final DockerFileStringLiteral targetParam = jsonParams.get(jsonParams.size() - 1);
      requireEndsWithSlash(targetParam, targetParam, new AddSlashStringPartQuickFix(targetParam));
    }

    private void requireFileTargetEndsWithSlash(@NotNull final List<DockerFileFileOrUrl> files) {
      // Same rule as the JSON form: in ADD a b c there are three entries, so c is the target.
      if (files.size() <= 2) return;
      final DockerFileFileOrUrl target = files.get(files.size() - 1);
      final List<DockerFilePathSegment> segments = target.getPathSegmentList();
      // A target with no path segments has no text to check, so nothing is reported.
      if (segments.isEmpty()) return;
      final DockerFilePathSegment lastSegment = segments.get(segments.size() - 1);
      // Only the last segment's text is checked, but the whole target is highlighted and handed to
      // the fix.
      requireEndsWithSlash(lastSegment, target, new AddSlashSegmentQuickFix(target));
    }

    private void requireEndsWithSlash(final DockerPsiCompositeElement toCheck,
                                      final DockerPsiCompositeElement toHighlight,
                                      final LocalQuickFix @NotNull ... fixes) {
      // A quoted literal ends with its closing quote, so the check steps back to the text before
      // it; for "dir" the text checked is dir.
      PsiElement lastChild = toCheck.getLastChild();
      if (isQuote(lastChild)) lastChild = lastChild.getPrevSibling();
      if (lastChild == null) return;
      // A trailing variable reference such as $DEST or ${DEST} is never reported, because its
      // value is not known here.
      if (lastChild instanceof DockerFileVariableRefFull || lastChild instanceof DockerFileVariableRefSimple) return;
      if (!lastChild.getText().endsWith("/")) {
        // The highlight spans from the first to the last child of the element to highlight.
        registerProblem(
          Arrays.asList(toHighlight.getFirstChild(), toHighlight.getLastChild()),
          DockerBundle.message("DockerFileAddOrCopySemanticInspection.error.target.must.be.folder"),
          ProblemHighlightType.GENERIC_ERROR,
          fixes
        );
      }
    }

    private static boolean isQuote(final PsiElement psi) {
      // Compares the node's token type; null yields false, so the caller's null check still runs
      // after it.
      return psi != null && psi.getNode().getElementType() == DockerTokenTypes.QUOTE;
    }

    private abstract static class AddSlashQuickFixBase extends LocalQuickFixOnPsiElement {
      AddSlashQuickFixBase(@NotNull final PsiElement subject) {
        super(subject);
      }

      @Override
      public @Nls @NotNull String getFamilyName() {
        // The family name reuses the same message as the fix text.
        return getText();
      }

      @Override
      public @NotNull String getText() {
        return DockerBundle.message("DockerFileAddOrCopySemanticInspection.error.quick.fix");
      }

      protected static @NotNull DockerFileAddOrCopyCommand parseAddCommand(@NotNull final Project project, @NotNull final String text) {
        final DockerPsiFile dockerFile = createFromText(project, text);
        // The parsed text must begin with an ADD command so that the file's first child is that
        // command.
        assert dockerFile.getFirstChild() instanceof DockerFileAddOrCopyCommand : "Add command expected: " + dockerFile.getFirstChild();
        return (DockerFileAddOrCopyCommand)dockerFile.getFirstChild();
      }

      private static DockerPsiFile createFromText(@NotNull final Project project, @NotNull final String text) {
        return (DockerPsiFile)PsiFileFactory.getInstance(project).createFileFromText(DockerLanguage.INSTANCE, text);
      }
    }

    private static class AddSlashSegmentQuickFix extends AddSlashQuickFixBase {
      AddSlashSegmentQuickFix(@NotNull final DockerFileFileOrUrl file) {
        super(file);
      }

      @Override
      public void invoke(@NotNull final Project project,
                         @NotNull final PsiFile file,
                         @NotNull final PsiElement startElement,
                         @NotNull final PsiElement endElement) {
        // The end element is expected to be the target passed to the constructor.
        assert endElement instanceof DockerFileFileOrUrl;
        DockerFileFileOrUrl subj = (DockerFileFileOrUrl)endElement;
        final PsiElement slash = createSlashSegment(project);
        // The slash node is appended after the target's last child, so ADD a b dir becomes ADD a b
        // dir/.
        subj.addAfter(slash, subj.getLastChild());
      }

      private static PsiElement createSlashSegment(@NotNull final Project project) {
        // In "ADD a b/" the last target ends with a slash segment; that node is returned for
        // insertion.
        final DockerFileAddOrCopyCommand command = parseAddCommand(project, "ADD a b/");
        final DockerFileFileOrUrl lastSegment = ContainerUtil.getLastItem(command.getFileOrUrlList());
        assert lastSegment != null;
        return lastSegment.getLastChild();
      }
    }

    private static class AddSlashStringPartQuickFix extends AddSlashQuickFixBase {
      AddSlashStringPartQuickFix(@NotNull final DockerFileStringLiteral literal) {
        super(literal);
      }

      @Override
      public void invoke(@NotNull final Project project,
                         @NotNull final PsiFile file,
                         @NotNull final PsiElement startElement,
                         @NotNull final PsiElement endElement) {
        assert endElement instanceof DockerFileStringLiteral;
        DockerFileStringLiteral subj = (DockerFileStringLiteral)endElement;
        final PsiElement slash = createSlashStringPart(project);
        final PsiElement lastQuote = subj.getLastChild();
        // With a closing quote present, the text before the quote is swapped for a copy ending in
        // a slash, keeping the slash inside the quotes.
        if ((lastQuote != null) && isQuote(lastQuote)) {
          // replace the text before the closing quote with the same text plus a slash
          final PsiElement textElement = lastQuote.getPrevSibling();
          // The new text node comes from parsing, e.g. dir becomes dir/.
          final PsiElement newTextElement = createStringWithSlash(project, textElement.getText());
          textElement.replace(newTextElement);
        }
        else {
          // Without a closing quote the bare slash node is appended at the end of the literal.
          subj.add(slash);
        }
      }

      private static PsiElement createSlashStringPart(@NotNull final Project project) {
        // An empty string yields a text node holding just the slash.
        return createStringWithSlash(project, "");
      }

      private static PsiElement createStringWithSlash(@NotNull final Project project, final String string) {
        // The text is placed inside quotes, e.g. dir gives ADD ["a", "dir/"]; the last literal's
        // last child is its closing quote, and that quote's previous sibling is the text node
        // dir/. If any step yields nothing, IllegalStateException is thrown.
        final DockerFileAddOrCopyCommand command = parseAddCommand(project, String.format("ADD [\"a\", \"%s/\"]", string));
        return Optional.of(command)
          .map(DockerFileAddOrCopyCommand::getParametersInJsonForm)
          .map(DockerFileParametersInJsonForm::getStringLiteralList)
          .map(ContainerUtil::getLastItem)
          .map(PsiElement::getLastChild)
          .map(PsiElement::getPrevSibling)
          .orElseThrow(() -> new IllegalStateException());
      }
    }
  }
}
