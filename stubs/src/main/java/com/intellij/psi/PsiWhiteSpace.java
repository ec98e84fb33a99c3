// Stand-in for the IDE platform's PsiWhiteSpace: a white-space leaf.
package com.intellij.psi;

public interface PsiWhiteSpace extends PsiElement {
}
