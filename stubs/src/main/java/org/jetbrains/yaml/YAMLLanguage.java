// Stand-in for the YAML plug-in's YAMLLanguage: the YAML language, whose files are YAMLFile trees read by SnakeYAML.
package org.jetbrains.yaml;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.yaml.psi.YAMLFile;
import org.jetbrains.yaml.psi.impl.YAMLTreeBuilder;

public final class YAMLLanguage extends Language {
  public static final YAMLLanguage INSTANCE = new YAMLLanguage();

  static {
    LanguageParserDefinitions.INSTANCE.addExplicitExtension(INSTANCE, new ParserDefinition() {
      // Unlike the plug-in, there is no lexer or parser here: both calls throw, and YAMLFile
      // builds its tree through YAMLTreeBuilder instead.
      @Override
      public @NotNull Lexer createLexer(com.intellij.openapi.project.Project project) {
        throw new UnsupportedOperationException("YAML files are read by SnakeYAML");
      }

      @Override
      public @NotNull PsiParser createParser(com.intellij.openapi.project.Project project) {
        throw new UnsupportedOperationException("YAML files are read by SnakeYAML");
      }

      @Override
      public @NotNull IFileElementType getFileNodeType() {
        return YAMLTreeBuilder.FILE;
      }

      @Override
      public @NotNull TokenSet getCommentTokens() {
        return TokenSet.create(YAMLTokenTypes.COMMENT);
      }

      @Override
      public @NotNull TokenSet getStringLiteralElements() {
        return TokenSet.create(YAMLTokenTypes.SCALAR_STRING, YAMLTokenTypes.SCALAR_DSTRING);
      }

      @Override
      public @NotNull PsiElement createElement(ASTNode node) {
        return YAMLTreeBuilder.createPsi(node);
      }

      @Override
      public @NotNull PsiFile createFile(@NotNull FileViewProvider viewProvider) {
        return new YAMLFile(viewProvider);
      }
    });
  }

  private YAMLLanguage() {
    super("yaml");
  }
}
