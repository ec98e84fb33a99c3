// Stand-in for the IDE platform's PSI tree extension functions: parents, element type and offsets.
@file:JvmName("PsiTreeUtilKt")

package com.intellij.psi.util

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.tree.IElementType

fun PsiElement.parents(withSelf: Boolean): Sequence<PsiElement> {
  val start = if (withSelf) this else (if (this is PsiFile) null else parent)
  return generateSequence(start) { if (it is PsiFile) null else it.parent }
}

val PsiElement?.elementType: IElementType?
  get() = this?.node?.elementType

val PsiElement.startOffset: Int
  get() = textRange.startOffset

val PsiElement.endOffset: Int
  get() = textRange.endOffset
