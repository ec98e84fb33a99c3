package com.intellij.docker.dockerFile.parser;

import com.intellij.docker.dockerFile.lexer.DockerTokenTypeSets;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.parser.GeneratedParserUtilBase;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;

/**
 * Parser helpers that the Dockerfile grammar calls as {@code <<name>>}.
 */
public class DockerFileGeneratedParserUtil extends GeneratedParserUtilBase {
  /**
   * True when the current token touches the previous one, with no white space or comment skipped
   * between them; this is how a value or path made of several tokens is kept together.
   */
  public static boolean notSkippedSpace(PsiBuilder builder, int level) {
    IElementType previous = builder.rawLookup(-1);
    return previous != TokenType.WHITE_SPACE && !DockerTokenTypeSets.COMMENTS.contains(previous);
  }
}
