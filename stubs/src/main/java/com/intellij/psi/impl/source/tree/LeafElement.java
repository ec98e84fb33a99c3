// Stand-in for the IDE platform's LeafElement: a tree node that holds a token's text.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * replaceWithText changes this leaf's text in place and returns it, unlike the platform, which
 * puts a new leaf in its place and returns that.
 */
public abstract class LeafElement extends TreeElement {
  private CharSequence myText;

  protected LeafElement(@NotNull IElementType type, @NotNull CharSequence text) {
    super(type);
    myText = text;
  }

  @Override
  public @NotNull String getText() {
    return myText.toString();
  }

  @Override
  public int getTextLength() {
    return myText.length();
  }

  @Override
  public @Nullable ASTNode getFirstChildNode() {
    return null;
  }

  @Override
  public @Nullable ASTNode getLastChildNode() {
    return null;
  }

  @Override
  public void addChild(@NotNull ASTNode child) {
    throw new UnsupportedOperationException("a leaf has no children");
  }

  @Override
  public void addChild(@NotNull ASTNode child, @Nullable ASTNode anchorBefore) {
    throw new UnsupportedOperationException("a leaf has no children");
  }

  @Override
  public void removeChild(@NotNull ASTNode child) {
  }

  @Override
  public void replaceChild(@NotNull ASTNode oldChild, @NotNull ASTNode newChild) {
  }

  public @NotNull LeafElement replaceWithText(@NotNull String newText) {
    myText = newText;
    return this;
  }
}
