// Stand-in for the IDE platform's ParserDefinition: what a language gives to build its PSI files.
package com.intellij.lang;

import com.intellij.lexer.Lexer;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NotNull;

/**
 * Here getStringLiteralElements lacks the platform's empty-set default, so implementers must
 * define it.
 */
public interface ParserDefinition {
  @NotNull Lexer createLexer(com.intellij.openapi.project.Project project);

  @NotNull PsiParser createParser(com.intellij.openapi.project.Project project);

  @NotNull IFileElementType getFileNodeType();

  default @NotNull TokenSet getWhitespaceTokens() {
    return TokenSet.WHITE_SPACE;
  }

  @NotNull TokenSet getCommentTokens();

  @NotNull TokenSet getStringLiteralElements();

  @NotNull PsiElement createElement(ASTNode node);

  @NotNull PsiFile createFile(@NotNull FileViewProvider viewProvider);
}
