/*
 * Element classes call into this visitor from their accept methods, one visit method for each PSI
 * kind, so a subclass overrides only the kinds it cares about. Every default only forwards upward,
 * so an override that skips the super call hides that element from broader overrides such as
 * visitDockerPsiCommand. The platform's recursive visitors walk into children from visitElement,
 * so skipping super anywhere along the chain also stops the walk below that element.
 */
package com.intellij.docker.dockerFile.parser.psi;

import com.intellij.psi.PsiElementVisitor;
import org.jetbrains.annotations.NotNull;

/**
 * Visits the Dockerfile PSI: each visit method falls back to the command or composite element
 * visit, and from there to {@link #visitElement}.
 */
public class DockerFileVisitor extends PsiElementVisitor {
  /**
   * ADD and COPY arrive here alike, and the non-null keyword getter tells them apart.
   */
  public void visitAddOrCopyCommand(@NotNull DockerFileAddOrCopyCommand o) {
    visitDockerPsiCommand(o);
  }

  /**
   * Non-command kinds such as this one skip visitDockerPsiCommand and go straight to the composite
   * fallback.
   */
  public void visitAnyValue(@NotNull DockerFileAnyValue o) {
    visitDockerPsiCompositeElement(o);
  }

  /**
   * The declaration inside is a separate element, visited through visitArgDeclaration and not from
   * here.
   */
  public void visitArgCommand(@NotNull DockerFileArgCommand o) {
    visitDockerPsiCommand(o);
  }

  public void visitArgDeclaration(@NotNull DockerFileArgDeclaration o) {
    visitDockerPsiCompositeElement(o);
  }

  public void visitCmdCommand(@NotNull DockerFileCmdCommand o) {
    visitDockerPsiCommand(o);
  }

  public void visitEntrypointCommand(@NotNull DockerFileEntrypointCommand o) {
    visitDockerPsiCommand(o);
  }

  public void visitEnvCommand(@NotNull DockerFileEnvCommand o) {
    visitDockerPsiCommand(o);
  }

  public void visitEnvRegularDeclaration(@NotNull DockerFileEnvRegularDeclaration o) {
    visitDockerPsiCompositeElement(o);
  }

  public void visitEnvUnstructuredDeclaration(@NotNull DockerFileEnvUnstructuredDeclaration o) {
    visitDockerPsiCompositeElement(o);
  }

  public void visitExposeCommand(@NotNull DockerFileExposeCommand o) {
    visitDockerPsiCommand(o);
  }

  public void visitFileOrUrl(@NotNull DockerFileFileOrUrl o) {
    visitDockerPsiCompositeElement(o);
  }

  public void visitFromCommand(@NotNull DockerFileFromCommand o) {
    visitDockerPsiCommand(o);
  }

  public void visitFromStageDeclaration(@NotNull DockerFileFromStageDeclaration o) {
    visitDockerPsiCompositeElement(o);
  }

  /**
   * The nested CMD that getCmdCommand returns is a child element of its own and is not visited
   * from here; only a traversal that descends reaches it.
   */
  public void visitHealthCheckCommand(@NotNull DockerFileHealthCheckCommand o) {
    visitDockerPsiCommand(o);
  }

  public void visitHeredoc(@NotNull DockerFileHeredoc o) {
    visitDockerPsiCompositeElement(o);
  }

  public void visitHeredocContentBlock(@NotNull DockerFileHeredocContentBlock o) {
    visitDockerPsiCompositeElement(o);
  }

  /**
   * Label definitions inside are elements of their own, reached only by a traversal that descends.
   */
  public void visitLabelCommand(@NotNull DockerFileLabelCommand o) {
    visitDockerPsiCommand(o);
  }

  public void visitLabelDef(@NotNull DockerFileLabelDef o) {
    visitDockerPsiCompositeElement(o);
  }

  public void visitLabelKey(@NotNull DockerFileLabelKey o) {
    visitDockerPsiCompositeElement(o);
  }

  public void visitMaintainerCommand(@NotNull DockerFileMaintainerCommand o) {
    visitDockerPsiCommand(o);
  }

  public void visitNameChain(@NotNull DockerFileNameChain o) {
    visitDockerPsiCompositeElement(o);
  }

  public void visitOnbuildCommand(@NotNull DockerFileOnbuildCommand o) {
    visitDockerPsiCommand(o);
  }

  public void visitParametersInJsonForm(@NotNull DockerFileParametersInJsonForm o) {
    visitDockerPsiCompositeElement(o);
  }

  public void visitPathSegment(@NotNull DockerFilePathSegment o) {
    visitDockerPsiCompositeElement(o);
  }

  public void visitRegularOption(@NotNull DockerFileRegularOption o) {
    visitDockerPsiCompositeElement(o);
  }

  public void visitRegularValue(@NotNull DockerFileRegularValue o) {
    visitDockerPsiCompositeElement(o);
  }

  public void visitRunCommand(@NotNull DockerFileRunCommand o) {
    visitDockerPsiCommand(o);
  }

  public void visitShellCommand(@NotNull DockerFileShellCommand o) {
    visitDockerPsiCommand(o);
  }

  public void visitStopSignalCommand(@NotNull DockerFileStopSignalCommand o) {
    visitDockerPsiCommand(o);
  }

  public void visitStringLiteral(@NotNull DockerFileStringLiteral o) {
    visitDockerPsiCompositeElement(o);
  }

  public void visitUserCommand(@NotNull DockerFileUserCommand o) {
    visitDockerPsiCommand(o);
  }

  public void visitVariableRefFull(@NotNull DockerFileVariableRefFull o) {
    visitDockerPsiCompositeElement(o);
  }

  public void visitVariableRefPostProcessing(@NotNull DockerFileVariableRefPostProcessing o) {
    visitDockerPsiCompositeElement(o);
  }

  public void visitVariableRefSimple(@NotNull DockerFileVariableRefSimple o) {
    visitDockerPsiCompositeElement(o);
  }

  public void visitVolumeCommand(@NotNull DockerFileVolumeCommand o) {
    visitDockerPsiCommand(o);
  }

  public void visitWorkdirCommand(@NotNull DockerFileWorkdirCommand o) {
    visitDockerPsiCommand(o);
  }

  /**
   * Every instruction kind funnels through here, so one override covers them all unless a narrower
   * override skips super.
   */
  public void visitDockerPsiCommand(@NotNull DockerPsiCommand o) {
    visitDockerPsiCompositeElement(o);
  }

  /**
   * Commands and non-commands alike end up here, the last Dockerfile-specific step before the
   * platform fallback.
   */
  public void visitDockerPsiCompositeElement(@NotNull DockerPsiCompositeElement o) {
    visitElement(o);
  }
}
