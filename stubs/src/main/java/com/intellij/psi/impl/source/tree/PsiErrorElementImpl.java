// Stand-in for the IDE platform's PsiErrorElementImpl: a composite node marking a parse error, its own PSI element.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.TokenType;
import org.jetbrains.annotations.NotNull;

public class PsiErrorElementImpl extends CompositeElement implements PsiErrorElement {
  private final String myDescription;

  public PsiErrorElementImpl(@NotNull String description) {
    super(TokenType.ERROR_ELEMENT);
    myDescription = description;
  }

  @Override
  public @NotNull String getErrorDescription() {
    return myDescription;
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
  protected @NotNull CompositeElement createCopy() {
    return new PsiErrorElementImpl(myDescription);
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
  public void accept(@NotNull PsiElementVisitor visitor) {
    visitor.visitErrorElement(this);
  }

  @Override
  public String toString() {
    return "PsiErrorElement:" + myDescription;
  }
}
