package com.intellij.docker.dockerFile.completion

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.util.PsiTreeUtil

/**
 * The closest non-empty leaf before this element on the same line, or null when a line break comes
 * first.
 */
internal fun PsiElement.prevVisibleLeafAtTheSameLine(): PsiElement? {
  var leaf = PsiTreeUtil.prevLeaf(this)
  while (leaf != null) {
    if (leaf is PsiWhiteSpace) {
      if (leaf.textContains('\n')) return null
    }
    else if (leaf.textLength > 0) {
      return leaf
    }
    leaf = PsiTreeUtil.prevLeaf(leaf)
  }
  return null
}
