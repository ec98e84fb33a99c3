// Stand-in for the IDE platform's PsiElement: an element of a PSI tree, here worked out from its AST node.
package com.intellij.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.util.TextRange;
import java.util.ArrayList;
import java.util.List;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PsiElement {
  PsiElement[] EMPTY_ARRAY = new PsiElement[0];

  ASTNode getNode();

  default com.intellij.openapi.project.Project getProject() {
    PsiFile file = getContainingFile();
    return file == null || file == this ? null : file.getProject();
  }

  default Language getLanguage() {
    ASTNode node = getNode();
    Language language = node == null ? null : node.getElementType().getLanguage();
    if (language != null) return language;
    PsiFile file = getContainingFile();
    return file == null || file == this ? null : file.getLanguage();
  }

  default PsiManager getManager() {
    PsiFile file = getContainingFile();
    return file == null || file == this ? null : file.getManager();
  }

  default PsiElement @NotNull [] getChildren() {
    List<PsiElement> result = new ArrayList<>();
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) result.add(child);
    return result.toArray(EMPTY_ARRAY);
  }

  default PsiElement getParent() {
    ASTNode node = getNode();
    ASTNode parent = node == null ? null : node.getTreeParent();
    return parent == null ? null : parent.getPsi();
  }

  default PsiElement getFirstChild() {
    ASTNode node = getNode();
    ASTNode child = node == null ? null : node.getFirstChildNode();
    return child == null ? null : child.getPsi();
  }

  default PsiElement getLastChild() {
    ASTNode node = getNode();
    ASTNode child = node == null ? null : node.getLastChildNode();
    return child == null ? null : child.getPsi();
  }

  default PsiElement getNextSibling() {
    ASTNode node = getNode();
    ASTNode next = node == null ? null : node.getTreeNext();
    return next == null ? null : next.getPsi();
  }

  default PsiElement getPrevSibling() {
    ASTNode node = getNode();
    ASTNode prev = node == null ? null : node.getTreePrev();
    return prev == null ? null : prev.getPsi();
  }

  /**
   * An element whose root is not a PsiFile gets null here, where many platform elements throw
   * PsiInvalidElementAccessException instead.
   */
  default PsiFile getContainingFile() {
    ASTNode node = getNode();
    if (node == null) return null;
    while (node.getTreeParent() != null) node = node.getTreeParent();
    PsiElement root = node.getPsi();
    return root instanceof PsiFile ? (PsiFile)root : null;
  }

  default TextRange getTextRange() {
    ASTNode node = getNode();
    return node == null ? new TextRange(0, 0) : node.getTextRange();
  }

  default int getStartOffsetInParent() {
    ASTNode node = getNode();
    ASTNode parent = node == null ? null : node.getTreeParent();
    return parent == null ? 0 : node.getStartOffset() - parent.getStartOffset();
  }

  default int getTextLength() {
    ASTNode node = getNode();
    return node == null ? 0 : node.getTextLength();
  }

  default int getTextOffset() {
    ASTNode node = getNode();
    return node == null ? 0 : node.getStartOffset();
  }

  default String getText() {
    ASTNode node = getNode();
    return node == null ? "" : node.getText();
  }

  default boolean textContains(char c) {
    return getText().indexOf(c) >= 0;
  }

  default @Nullable PsiElement findElementAt(int offset) {
    ASTNode node = getNode();
    if (node == null || offset < 0 || offset >= node.getTextLength()) return null;
    int absolute = node.getStartOffset() + offset;
    ASTNode current = node;
    while (current.getFirstChildNode() != null) {
      ASTNode found = null;
      for (ASTNode child = current.getFirstChildNode(); child != null; child = child.getTreeNext()) {
        int start = child.getStartOffset();
        if (absolute >= start && absolute < start + child.getTextLength()) {
          found = child;
          break;
        }
      }
      if (found == null) break;
      current = found;
    }
    return current.getPsi();
  }

  default @Nullable PsiReference findReferenceAt(int offset) {
    PsiElement element = findElementAt(offset);
    while (element != null) {
      PsiReference reference = element.getReference();
      if (reference != null) return reference;
      if (element == this) break;
      element = element.getParent();
    }
    return null;
  }

  default @Nullable PsiReference getReference() {
    return null;
  }

  default PsiReference @NotNull [] getReferences() {
    PsiReference reference = getReference();
    return reference == null ? PsiReference.EMPTY_ARRAY : new PsiReference[]{reference};
  }

  default void accept(@NotNull PsiElementVisitor visitor) {
    visitor.visitElement(this);
  }

  default void acceptChildren(@NotNull PsiElementVisitor visitor) {
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) child.accept(visitor);
  }

  default PsiElement copy() {
    return getNode().copyElement().getPsi();
  }

  default PsiElement add(@NotNull PsiElement element) {
    ASTNode copy = element.getNode().copyElement();
    getNode().addChild(copy);
    return copy.getPsi();
  }

  default PsiElement addAfter(@NotNull PsiElement element, @Nullable PsiElement anchor) {
    ASTNode copy = element.getNode().copyElement();
    ASTNode before = anchor == null ? getNode().getFirstChildNode() : anchor.getNode().getTreeNext();
    getNode().addChild(copy, before);
    return copy.getPsi();
  }

  default void delete() {
    ASTNode node = getNode();
    ASTNode parent = node == null ? null : node.getTreeParent();
    if (parent != null) parent.removeChild(node);
  }

  default PsiElement replace(@NotNull PsiElement newElement) {
    ASTNode node = getNode();
    ASTNode parent = node.getTreeParent();
    ASTNode copy = newElement.getNode().copyElement();
    if (parent != null) parent.replaceChild(node, copy);
    return copy.getPsi();
  }

  default boolean isValid() {
    return getContainingFile() != null;
  }

  /**
   * Fixed to true here, as is isPhysical below, while platform elements usually take both from
   * their containing file.
   */
  default boolean isWritable() {
    return true;
  }

  default boolean isPhysical() {
    return true;
  }

  default PsiElement getOriginalElement() {
    return this;
  }

}
