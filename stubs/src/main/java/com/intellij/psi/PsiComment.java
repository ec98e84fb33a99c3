// Stand-in for the IDE platform's PsiComment: a comment leaf.
package com.intellij.psi;

public interface PsiComment extends PsiElement {
}
