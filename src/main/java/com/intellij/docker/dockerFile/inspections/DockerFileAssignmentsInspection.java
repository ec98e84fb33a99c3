/*
 * Flags whitespace around the '=' of ARG, ENV and the first LABEL pair, and offers a quick fix
 * that deletes it. Each visit method gathers the whitespace siblings on either side of the
 * assignment with collectSpacesAfter and collectSpacesBefore. requireNoSpaces then registers one
 * problem over those elements, with a RemoveSpacesQuickFix holding the same list. ARG checks both
 * sides. ENV and LABEL check only the right side, and only when the left side is tight.
 * buildVisitor attaches the inspector to Docker PSI files only.
 */
package com.intellij.docker.dockerFile.inspections;

import com.intellij.codeInsight.intention.FileModifier;
import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.docker.dockerFile.DockerPsiFile;
import com.intellij.docker.dockerFile.parser.psi.DockerFileAnyValue;
import com.intellij.docker.dockerFile.parser.psi.DockerFileArgDeclaration;
import com.intellij.docker.dockerFile.parser.psi.DockerFileEnvRegularDeclaration;
import com.intellij.docker.dockerFile.parser.psi.DockerFileLabelCommand;
import com.intellij.docker.dockerFile.parser.psi.DockerFileLabelDef;
import com.intellij.docker.dockerFile.parser.psi.DockerFileRegularValue;
import com.intellij.docker.i18n.DockerBundle;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DockerFileAssignmentsInspection extends LocalInspectionTool {
  private static class AssignmentsInspector extends DockerFileInspectorBase {

    AssignmentsInspector(@NotNull final ProblemsHolder problemsHolder,
                         final boolean isOnTheFly) {
      super(problemsHolder, isOnTheFly);
    }

    @Override
    public void visitArgDeclaration(@NotNull DockerFileArgDeclaration argDeclaration) {
      // A bare ARG such as ARG NAME has no assignment, so there is no spacing to check.
      final DockerFileAnyValue optionalValue = argDeclaration.getAnyValue();
      if (optionalValue == null) {
        return; // no value, nothing to check
      }

      // Only whitespace that is a direct sibling counts, so this relies on the name, '=' and value
      // sharing one parent.
      final List<PsiWhiteSpace> rightSideSpaces = collectSpacesBefore(optionalValue);
      final List<PsiWhiteSpace> leftSideSpaces = collectSpacesAfter(argDeclaration.getDeclaredName());

      // Spaces on both sides of the assignment are reported as a single problem.
      if (!rightSideSpaces.isEmpty() && !leftSideSpaces.isEmpty()) {
        // For ARG A = b both sides hold a space, so a single problem and a single fix remove the
        // left space and then the right one.
        final List<PsiWhiteSpace> all = new ArrayList<>();
        all.addAll(leftSideSpaces);
        all.addAll(rightSideSpaces);
        requireNoSpaces(all);
      }
      else {
        // When only one side has spaces, the empty list passes requireNoSpaces without a problem.
        requireNoSpaces(leftSideSpaces);
        requireNoSpaces(rightSideSpaces);
      }
    }

    @Override
    public void visitEnvRegularDeclaration(@NotNull DockerFileEnvRegularDeclaration declaration) {
      final DockerFileRegularValue value = declaration.getRegularValue();
      if (value == null) {
        return; // no value, nothing to check
      }

      // EXPECTED: No spaces
      //   ENV key=value
      final List<PsiWhiteSpace> leftSideSpaces = collectSpacesAfter(declaration.getDeclaredName());
      // ENV a= b is reported because nothing follows the name, while ENV a =b and ENV a = b are
      // not reported at all.
      final List<PsiWhiteSpace> rightSideSpaces = collectSpacesBefore(value);

      // Only checked when the name is directly followed by the assignment.
      if (leftSideSpaces.isEmpty()) {
        requireNoSpaces(rightSideSpaces);
      }
    }

    @Override
    public void visitLabelDef(@NotNull DockerFileLabelDef labelDef) {
      if (!isFirstDefInCommand(labelDef)) {
        // we don't care about following attribute definitions.
        // they are allowed to do this:
        //   LABEL key1=v1   \
        //         key2= v2
        return;
      }

      // EXPECTED: No spaces
      //   LABEL key=value
      final List<PsiWhiteSpace> leftSideSpaces = collectSpacesBefore(labelDef.getAssign());
      // In LABEL the '=' is the anchor on both sides, because the key and the value are located
      // through getAssign.
      final List<PsiWhiteSpace> rightSideSpaces = collectSpacesAfter(labelDef.getAssign());

      // Only checked when the key is directly followed by the assignment.
      if (leftSideSpaces.isEmpty()) {
        requireNoSpaces(rightSideSpaces);
      }
    }

    /**
     * A def with no enclosing LABEL command yields false and is skipped; otherwise only index 0 in
     * the command's def list counts as first.
     */
    private static boolean isFirstDefInCommand(@NotNull final DockerFileLabelDef labelDef) {
      final DockerFileLabelCommand command = PsiTreeUtil.getParentOfType(labelDef, DockerFileLabelCommand.class);
      return command != null && command.getLabelDefList().indexOf(labelDef) == 0;
    }

    private void requireNoSpaces(@NotNull final List<PsiWhiteSpace> spaces) {
      // Zero-length whitespace alone does not trigger a problem, but once any element has text,
      // the whole list, empty ones included, is highlighted and handed to the fix.
      if (ContainerUtil.exists(spaces, space -> space.getTextLength() > 0)) {
        registerProblem(spaces,
                        DockerBundle.message("DockerFileAssignmentsInspection.error.spacing.not.allowed"),
                        ProblemHighlightType.GENERIC_ERROR_OR_WARNING,
                        new RemoveSpacesQuickFix(spaces));
      }
    }

    @NotNull
    private static List<PsiWhiteSpace> collectSpacesAfter(@NotNull final PsiElement anchor) {
      final List<PsiWhiteSpace> result = new SmartList<>();
      PsiElement next = anchor.getNextSibling();
      // Walks forward sibling by sibling and stops at the first non-whitespace sibling; a null
      // sibling also ends the loop, because instanceof is false for null.
      while (next instanceof PsiWhiteSpace) {
        result.add((PsiWhiteSpace)next);
        next = next.getNextSibling();
      }
      return result;
    }

    @NotNull
    private static List<PsiWhiteSpace> collectSpacesBefore(PsiElement anchor) {
      final List<PsiWhiteSpace> result = new SmartList<>();
      PsiElement prev = anchor.getPrevSibling();
      while (prev instanceof PsiWhiteSpace) {
        // The walk runs backwards, so each element is inserted at the front, which keeps the
        // result in document order like collectSpacesAfter.
        result.add(0, (PsiWhiteSpace)prev);
        prev = prev.getPrevSibling();
      }
      return result;
    }
  }

  /**
   * Holds PSI elements from the inspected file; applyFix deletes exactly those elements and
   * ignores the descriptor it is given.
   */
  private static class RemoveSpacesQuickFix implements LocalQuickFix {
    private final List<PsiWhiteSpace> mySpaces;

    private RemoveSpacesQuickFix(List<PsiWhiteSpace> spaces) {
      mySpaces = spaces;
    }

    @Override
    @NotNull
    public String getName() {
      return DockerBundle.message("DockerFileAssignmentsInspection.remove.spaces");
    }

    @Override
    @NotNull
    public String getFamilyName() {
      return getName();
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      mySpaces.forEach(PsiElement::delete);
    }

    /**
     * The preview runs on a copy of the file, so the fix is rebuilt with the matching whitespace
     * in that copy; otherwise the preview would delete elements from the real file.
     */
    @Override
    public @Nullable FileModifier getFileModifierForPreview(@NotNull PsiFile target) {
      return new RemoveSpacesQuickFix(
        ContainerUtil.map(mySpaces, space -> (PsiWhiteSpace)PsiTreeUtil.findSameElementInCopy(space, target)));
    }
  }

  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, final boolean isOnTheFly) {
    return (holder.getFile() instanceof DockerPsiFile)
           ? new AssignmentsInspector(holder, isOnTheFly)
           : PsiElementVisitor.EMPTY_VISITOR;
  }
}
