/*
 * Base class of the Dockerfile PSI implementations: it wraps an AST node, routes visitors and
 * gives subclasses child lookups. The lookups search only the direct children of this node and
 * return the PSI of the first match, or null. The not-null forms throw IllegalStateException
 * instead, for children that a getter declares required.
 */
package com.intellij.docker.dockerFile.parser.impl;

import com.intellij.docker.dockerFile.parser.psi.DockerFileVisitor;
import com.intellij.docker.dockerFile.parser.psi.DockerPsiCompositeElement;
import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DockerPsiCompositeElementImpl extends ASTWrapperPsiElement implements DockerPsiCompositeElement {
  public DockerPsiCompositeElementImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull DockerFileVisitor visitor) {
    visitor.visitDockerPsiCompositeElement(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // A DockerFileVisitor goes to the typed accept, which subclasses override with the visit
    // method of their kind, while any other visitor keeps the platform's default dispatch.
    if (visitor instanceof DockerFileVisitor) accept((DockerFileVisitor)visitor);
    else super.accept(visitor);
  }

  protected @Nullable PsiElement findChildByType(@NotNull IElementType type) {
    ASTNode child = getNode().findChildByType(type);
    return child == null ? null : child.getPsi();
  }

  protected @Nullable PsiElement findChildByType(@NotNull TokenSet types) {
    ASTNode child = getNode().findChildByType(types);
    return child == null ? null : child.getPsi();
  }

  protected @NotNull PsiElement findNotNullChildByType(@NotNull IElementType type) {
    return notNullChild(findChildByType(type));
  }

  protected static <T> @NotNull T notNullChild(@Nullable T child) {
    if (child == null) throw new IllegalStateException("Required child is missing");
    return child;
  }
}
