// Stand-in for the IDE platform's LeafPsiElement: a leaf node that is its own PSI element.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import java.lang.reflect.Constructor;
import org.jetbrains.annotations.NotNull;

/**
 * Is its own node and PSI; a copy is rebuilt through a public (type, text) constructor, else as a
 * plain LeafPsiElement, where the platform clones.
 */
public class LeafPsiElement extends LeafElement implements PsiElement {
  public LeafPsiElement(@NotNull IElementType type, @NotNull CharSequence text) {
    super(type, text);
  }

  @Override
  public ASTNode getNode() {
    return this;
  }

  @Override
  public PsiElement getPsi() {
    return this;
  }

  @Override
  public @NotNull ASTNode copyElement() {
    try {
      Constructor<? extends LeafPsiElement> constructor = getClass().getConstructor(IElementType.class, CharSequence.class);
      return constructor.newInstance(getElementType(), getText());
    }
    catch (ReflectiveOperationException e) {
      return new LeafPsiElement(getElementType(), getText());
    }
  }

  @Override
  public @NotNull String getText() {
    return super.getText();
  }

  @Override
  public int getTextLength() {
    return super.getTextLength();
  }

  @Override
  public @NotNull com.intellij.openapi.util.TextRange getTextRange() {
    return super.getTextRange();
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "(" + getElementType() + ")";
  }
}
