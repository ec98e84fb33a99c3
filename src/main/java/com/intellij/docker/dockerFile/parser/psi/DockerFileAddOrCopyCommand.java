/*
 * Command with two nullable keyword getters, so callers find out which keyword it holds by
 * checking which getter is non-null, plus optional heredoc and JSON parameters.
 */
package com.intellij.docker.dockerFile.parser.psi;

import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DockerFileAddOrCopyCommand extends DockerPsiCommand {
  @Nullable
  DockerFileHeredoc getHeredoc();

  @Nullable
  DockerFileParametersInJsonForm getParametersInJsonForm();

  @NotNull
  List<DockerFileFileOrUrl> getFileOrUrlList();

  @NotNull
  List<DockerFileRegularOption> getRegularOptionList();

  @Nullable
  PsiElement getAddKeyword();

  @Nullable
  PsiElement getCopyKeyword();
}
