// Stand-in for the IDE platform's CompositeElement: a tree node with children, wrapped by a PSI element made on first use.
package com.intellij.psi.impl.source.tree;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import java.util.function.Function;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps children as a doubly linked list and recomputes text and length by walking it on every
 * call, where the platform caches the length; its PSI comes from a settable creator or else an
 * ASTWrapperPsiElement, not from the language's parser definition as on the platform.
 */
public class CompositeElement extends TreeElement {
  private TreeElement myFirstChild;
  private TreeElement myLastChild;
  private PsiElement myPsi;
  private Function<ASTNode, PsiElement> myPsiCreator;

  public CompositeElement(@NotNull IElementType type) {
    super(type);
  }

  public void setPsiCreator(@Nullable Function<ASTNode, PsiElement> creator) {
    myPsiCreator = creator;
  }

  public void setPsi(@Nullable PsiElement psi) {
    myPsi = psi;
  }

  @Override
  public PsiElement getPsi() {
    if (myPsi == null) {
      myPsi = myPsiCreator != null ? myPsiCreator.apply(this) : new ASTWrapperPsiElement(this);
    }
    return myPsi;
  }

  @Override
  public @NotNull String getText() {
    StringBuilder builder = new StringBuilder();
    for (TreeElement child = myFirstChild; child != null; child = child.myNext) builder.append(child.getText());
    return builder.toString();
  }

  @Override
  public int getTextLength() {
    int length = 0;
    for (TreeElement child = myFirstChild; child != null; child = child.myNext) length += child.getTextLength();
    return length;
  }

  @Override
  public @Nullable ASTNode getFirstChildNode() {
    return myFirstChild;
  }

  @Override
  public @Nullable ASTNode getLastChildNode() {
    return myLastChild;
  }

  @Override
  public void addChild(@NotNull ASTNode child) {
    addChild(child, null);
  }

  @Override
  public void addChild(@NotNull ASTNode child, @Nullable ASTNode anchorBefore) {
    TreeElement element = (TreeElement)child;
    if (element.myParent != null) element.myParent.removeChild(element);
    element.myParent = this;
    if (anchorBefore == null) {
      element.myPrev = myLastChild;
      element.myNext = null;
      if (myLastChild != null) myLastChild.myNext = element;
      else myFirstChild = element;
      myLastChild = element;
    }
    else {
      TreeElement before = (TreeElement)anchorBefore;
      element.myPrev = before.myPrev;
      element.myNext = before;
      if (before.myPrev != null) before.myPrev.myNext = element;
      else myFirstChild = element;
      before.myPrev = element;
    }
  }

  @Override
  public void removeChild(@NotNull ASTNode child) {
    TreeElement element = (TreeElement)child;
    if (element.myParent != this) return;
    if (element.myPrev != null) element.myPrev.myNext = element.myNext;
    else myFirstChild = element.myNext;
    if (element.myNext != null) element.myNext.myPrev = element.myPrev;
    else myLastChild = element.myPrev;
    element.myParent = null;
    element.myPrev = null;
    element.myNext = null;
  }

  @Override
  public void replaceChild(@NotNull ASTNode oldChild, @NotNull ASTNode newChild) {
    ASTNode next = oldChild.getTreeNext();
    removeChild(oldChild);
    addChild(newChild, next);
  }

  protected @NotNull CompositeElement createCopy() {
    return new CompositeElement(getElementType());
  }

  @Override
  public @NotNull ASTNode copyElement() {
    CompositeElement copy = createCopy();
    copy.myPsiCreator = myPsiCreator;
    for (TreeElement child = myFirstChild; child != null; child = child.myNext) copy.addChild(child.copyElement());
    return copy;
  }
}
