/*
 * Groups Dockerfile token types into TokenSets for set-membership checks: the instruction keyword
 * tokens, the single comment token, and the quote and string-part tokens.
 */
package com.intellij.docker.dockerFile.lexer;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

public interface DockerTokenTypeSets {
  IElementType SINGLE_LINE_COMMENT = new DockerElementType("SINGLE_LINE_COMMENT");

  /**
   * Holds keyword tokens such as RUN and FROM, not composite nodes such as RUN_COMMAND, so
   * membership has to be tested on the keyword token itself.
   */
  TokenSet COMMANDS = TokenSet.create(
    DockerTokenTypes.CMD,
    DockerTokenTypes.ENTRYPOINT,
    DockerTokenTypes.RUN,
    DockerTokenTypes.EXPOSE,
    DockerTokenTypes.USER,
    DockerTokenTypes.MAINTAINER,
    DockerTokenTypes.STOPSIGNAL,
    DockerTokenTypes.VOLUME,
    DockerTokenTypes.ADD,
    DockerTokenTypes.COPY,
    DockerTokenTypes.WORKDIR,
    DockerTokenTypes.ENV,
    DockerTokenTypes.ARG,
    DockerTokenTypes.LABEL,
    DockerTokenTypes.FROM,
    DockerTokenTypes.SHELL,
    DockerTokenTypes.HEALTHCHECK,
    DockerTokenTypes.ONBUILD
  );

  TokenSet COMMENTS = TokenSet.create(SINGLE_LINE_COMMENT);
  TokenSet STRING_PARTS = TokenSet.create(DockerTokenTypes.QUOTE, DockerTokenTypes.STRING_PART);
}
