/*
 * Hooks the Dockerfile language into the IDE's parsing pipeline. The platform takes the lexer and
 * parser from here and builds an AST whose root has the FILE element type. Each composite node
 * becomes a PSI object through the token-type factory, and the whole tree is wrapped in a
 * DockerPsiFile. The comment and string token sets returned here tell the platform which tokens to
 * treat as comments and as string literals.
 */
package com.intellij.docker.dockerFile.parser;

import com.intellij.docker.dockerFile.DockerLanguage;
import com.intellij.docker.dockerFile.DockerPsiFile;
import com.intellij.docker.dockerFile.lexer.DockerLexer;
import com.intellij.docker.dockerFile.lexer.DockerTokenTypeSets;
import com.intellij.docker.dockerFile.lexer.DockerTokenTypes;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NotNull;

public class DockerFileParserDefinition implements ParserDefinition {
  /**
   * Root node type for every parsed Dockerfile, bound to DockerLanguage; getFileNodeType returns
   * this one shared instance.
   */
  public static final IFileElementType FILE = new IFileElementType("DOCKER_FILE", DockerLanguage.INSTANCE);

  @Override
  public @NotNull Lexer createLexer(Project project) {
    return new DockerLexer();
  }

  @Override
  public @NotNull PsiParser createParser(Project project) {
    return new DockerFileGeneratedParser();
  }

  @Override
  public @NotNull IFileElementType getFileNodeType() {
    return FILE;
  }

  @Override
  public @NotNull TokenSet getCommentTokens() {
    return DockerTokenTypeSets.COMMENTS;
  }

  @Override
  public @NotNull TokenSet getStringLiteralElements() {
    return DockerTokenTypeSets.STRING_PARTS;
  }

  @Override
  public @NotNull PsiElement createElement(ASTNode node) {
    return DockerTokenTypes.Factory.createElement(node);
  }

  @Override
  public @NotNull PsiFile createFile(@NotNull FileViewProvider viewProvider) {
    return new DockerPsiFile(viewProvider);
  }
}
