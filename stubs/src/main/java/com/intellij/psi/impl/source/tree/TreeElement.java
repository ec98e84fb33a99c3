// Stand-in for the IDE platform's TreeElement: the shared part of leaf and composite tree nodes.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import java.util.ArrayList;
import java.util.List;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds a start offset by adding the lengths of all earlier siblings at every level up to the root
 * on each call, where the platform caches offsets.
 */
public abstract class TreeElement implements ASTNode {
  private final IElementType myType;
  CompositeElement myParent;
  TreeElement myPrev;
  TreeElement myNext;

  protected TreeElement(@NotNull IElementType type) {
    myType = type;
  }

  @Override
  public @NotNull IElementType getElementType() {
    return myType;
  }

  @Override
  public @NotNull CharSequence getChars() {
    return getText();
  }

  @Override
  public int getStartOffset() {
    int offset = 0;
    TreeElement current = this;
    while (current.myParent != null) {
      for (TreeElement prev = current.myPrev; prev != null; prev = prev.myPrev) offset += prev.getTextLength();
      current = current.myParent;
    }
    return offset;
  }

  @Override
  public @NotNull TextRange getTextRange() {
    int start = getStartOffset();
    return new TextRange(start, start + getTextLength());
  }

  @Override
  public @Nullable ASTNode getTreeParent() {
    return myParent;
  }

  @Override
  public @Nullable ASTNode getTreeNext() {
    return myNext;
  }

  @Override
  public @Nullable ASTNode getTreePrev() {
    return myPrev;
  }

  @Override
  public ASTNode @NotNull [] getChildren(@Nullable TokenSet filter) {
    List<ASTNode> result = new ArrayList<>();
    for (ASTNode child = getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (filter == null || filter.contains(child.getElementType())) result.add(child);
    }
    return result.toArray(ASTNode.EMPTY_ARRAY);
  }

  @Override
  public @Nullable ASTNode findChildByType(@NotNull IElementType type) {
    for (ASTNode child = getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (child.getElementType() == type) return child;
    }
    return null;
  }

  @Override
  public @Nullable ASTNode findChildByType(@NotNull TokenSet types) {
    for (ASTNode child = getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (types.contains(child.getElementType())) return child;
    }
    return null;
  }

  @Override
  public <T extends PsiElement> T getPsi(@NotNull Class<T> clazz) {
    PsiElement psi = getPsi();
    return clazz.isInstance(psi) ? clazz.cast(psi) : null;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "(" + myType + ")";
  }
}
