// Stand-in for the IDE platform's PsiBuilder: walks a lexer's tokens and builds a tree from markers.
package com.intellij.lang;

import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Only the builder and marker contract is declared; token stepping, lookahead and marker nesting
 * are left to the implementing class.
 */
public interface PsiBuilder {
  @NotNull CharSequence getOriginalText();

  void advanceLexer();

  @Nullable IElementType getTokenType();

  @Nullable String getTokenText();

  int getCurrentOffset();

  @NotNull Marker mark();

  void error(@NotNull String messageText);

  boolean eof();

  @NotNull ASTNode getTreeBuilt();

  void setDebugMode(boolean dbgMode);

  @Nullable IElementType lookAhead(int steps);

  @Nullable IElementType rawLookup(int steps);

  int rawTokenTypeStart(int steps);

  int rawTokenIndex();

  void rawAdvanceLexer(int steps);

  void remapCurrentToken(@NotNull IElementType type);

  interface Marker {
    @NotNull Marker precede();

    void drop();

    void rollbackTo();

    void done(@NotNull IElementType type);

    void collapse(@NotNull IElementType type);

    void doneBefore(@NotNull IElementType type, @NotNull Marker before);

    void doneBefore(@NotNull IElementType type, @NotNull Marker before, @NotNull String errorMessage);

    void error(@NotNull String message);

    void errorBefore(@NotNull String message, @NotNull Marker before);

    @Nullable IElementType getTokenType();
  }
}
