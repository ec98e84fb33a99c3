/*
 * PSI node for the stage declaration of a FROM instruction; its declared name is chosen by its
 * position among the IDENTIFIER tokens.
 */
package com.intellij.docker.dockerFile.parser.impl;

import com.intellij.docker.dockerFile.parser.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

import static com.intellij.docker.dockerFile.lexer.DockerTokenTypes.*;

public class DockerFileFromStageDeclarationImpl extends DockerPsiCompositeElementImpl implements DockerFileFromStageDeclaration {
  public DockerFileFromStageDeclarationImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull DockerFileVisitor visitor) {
    visitor.visitFromStageDeclaration(this);
  }

  @Override
  @NotNull
  public PsiElement getDeclaredName() {
    // the first IDENTIFIER is the AS word itself
    List<PsiElement> identifiers = new ArrayList<>();
    // Only direct children are walked, so IDENTIFIER tokens nested inside child elements are not
    // counted.
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getNode().getElementType() == IDENTIFIER) identifiers.add(child);
    }
    // For the children AS, a space and build, the list is [AS, build] and build is returned; with
    // only AS the list has one entry, and null is passed to notNullChild.
    return notNullChild(identifiers.size() > 1 ? identifiers.get(1) : null);
  }
}
