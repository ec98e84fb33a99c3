/*
 * Tokenizes the whole requested range eagerly in start, recording each token's type, start and end
 * in three parallel lists that the Lexer accessors replay through myIndex. lexNext drives a single
 * pass, sending the current character to the white space, comment, heredoc, string, word or
 * single-token step. Each step records tokens through add, which also moves myPos to the token's
 * end. Flags carried between calls track whether the next word begins an instruction, whether a
 * continuation is pending and which keyword came last, so keywords and heredocs are recognized
 * only in their places.
 */
package com.intellij.docker.dockerFile.lexer;

import com.intellij.lexer.Lexer;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.intellij.docker.dockerFile.lexer.DockerTokenTypes.*;

/**
 * Splits a Dockerfile into the tokens of {@link DockerTokenTypes}.
 * <p>
 * An instruction keyword is recognized, ignoring case, only as the first word of an instruction, after
 * ONBUILD, and as the CMD of a HEALTHCHECK; anywhere else the same word is an IDENTIFIER. A line
 * continuation (a backslash at the end of a line) is white space and keeps the instruction going, and
 * so does a comment line inside a continued instruction. A {@code #} starting a line is a comment.
 * Quoted text comes as QUOTE, STRING_PART and QUOTE, with variable references inside double quotes
 * as their own tokens. A heredoc right after RUN, ADD or COPY comes as its marker tokens, one
 * HEREDOC_CONTENT token per body line (the first one is the line break ending the marker line) and
 * the end marker.
 * <p>
 * The whole buffer is split when the lexer starts, so the state is always 0.
 */
public class DockerLexer extends Lexer {
  /**
   * Keyed by each command type's debug name; words are upper-cased before lookup, so a type is
   * found only when its debug name equals that upper-case form.
   */
  private static final Map<String, IElementType> KEYWORDS = new HashMap<>();

  static {
    for (IElementType type : DockerTokenTypeSets.COMMANDS.getTypes()) KEYWORDS.put(type.getDebugName(), type);
  }

  private CharSequence myBuffer = "";
  private int myEnd;
  /**
   * Entry i of each list describes token i; the lists grow together in add and lexWhiteSpace.
   */
  private final List<IElementType> myTypes = new ArrayList<>();
  private final List<Integer> myStarts = new ArrayList<>();
  private final List<Integer> myEnds = new ArrayList<>();
  /**
   * Current token for the accessors; past the last token the type is null and start and end are
   * myEnd.
   */
  private int myIndex;

  private int myPos;
  /**
   * True when the next word may be a keyword: at the beginning, after a line break that ends an
   * instruction, and right after ONBUILD.
   */
  private boolean myInstructionStart;
  private boolean myLineStart;
  /**
   * Set by a continuation backslash or by a comment inside an instruction, so the next line break
   * does not end the instruction; every line break clears it.
   */
  private boolean myContinued;
  /**
   * True only until the first token after a keyword, the one place where a heredoc may begin.
   */
  private boolean myAfterKeyword;
  private boolean myInHealthCheck;
  /**
   * Not reset at line ends; it is consulted only while myAfterKeyword holds.
   */
  private IElementType myKeyword;

  @Override
  public void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myBuffer = buffer;
    myEnd = endOffset;
    myTypes.clear();
    myStarts.clear();
    myEnds.clear();
    myIndex = 0;
    myPos = startOffset;
    myInstructionStart = true;
    myLineStart = true;
    myContinued = false;
    myAfterKeyword = false;
    myInHealthCheck = false;
    myKeyword = null;
    // Every step of lexNext consumes at least one character, so the loop ends.
    while (myPos < myEnd) {
      lexNext();
    }
  }

  @Override
  public int getState() {
    // Every position reports 0, which matches start() never reading initialState.
    return 0;
  }

  @Override
  public @Nullable IElementType getTokenType() {
    return myIndex < myTypes.size() ? myTypes.get(myIndex) : null;
  }

  @Override
  public int getTokenStart() {
    return myIndex < myTypes.size() ? myStarts.get(myIndex) : myEnd;
  }

  @Override
  public int getTokenEnd() {
    return myIndex < myTypes.size() ? myEnds.get(myIndex) : myEnd;
  }

  @Override
  public void advance() {
    if (myIndex < myTypes.size()) myIndex++;
  }

  @Override
  public @NotNull CharSequence getBufferSequence() {
    return myBuffer;
  }

  @Override
  public int getBufferEnd() {
    return myEnd;
  }

  private void lexNext() {
    char c = myBuffer.charAt(myPos);
    // The continuation test comes first, so a backslash at the end of a line never becomes a token
    // of its own.
    if (isSpace(c) || c == '\n' || isContinuation(myPos)) {
      lexWhiteSpace();
      return;
    }
    // Only a '#' at the first non-space character of a line starts a comment; in "RUN echo #1" it
    // falls through to lexSimpleToken as OTHER_PUNCT.
    if (c == '#' && myLineStart) {
      int end = lineEnd(myPos);
      add(DockerTokenTypeSets.SINGLE_LINE_COMMENT, end);
      // a comment line inside a continued instruction does not end it
      if (!myInstructionStart) myContinued = true;
      return;
    }
    myLineStart = false;
    // lexHeredoc can decline, as for "<< EOF" with a space; the "<<" is then lexed as a
    // COMPOSITE_OPERATOR.
    if (myAfterKeyword && isHeredocStart() && lexHeredoc()) return;
    // Captured before the flags are cleared, so only this word can become the instruction keyword.
    boolean instructionStart = myInstructionStart;
    myInstructionStart = false;
    myAfterKeyword = false;
    if (c == '"' || c == '\'') {
      lexString(c);
    }
    else if (isIdentifierStart(c)) {
      int end = identifierEnd(myPos);
      String word = myBuffer.subSequence(myPos, end).toString().toUpperCase(Locale.ROOT);
      // Away from an instruction start, only CMD inside a HEALTHCHECK is looked up, so "RUN run"
      // gives RUN and then IDENTIFIER.
      IElementType keyword = instructionStart || myInHealthCheck && word.equals("CMD") ? KEYWORDS.get(word) : null;
      if (keyword == null) {
        add(IDENTIFIER, end);
        return;
      }
      add(keyword, end);
      myKeyword = keyword;
      myAfterKeyword = true;
      // Stays set past the HEALTHCHECK options, so a later CMD word is still a keyword; any other
      // keyword clears it.
      myInHealthCheck = keyword == HEALTHCHECK;
      // ONBUILD takes another instruction as its argument
      myInstructionStart = keyword == ONBUILD;
    }
    else {
      lexSimpleToken();
    }
  }

  private void lexWhiteSpace() {
    int start = myPos;
    while (myPos < myEnd) {
      char c = myBuffer.charAt(myPos);
      if (c == '\n') {
        // A line break ends the instruction unless myContinued was set before it; after RUN a
        // followed by a backslash and a line break, b stays an argument of RUN.
        if (!myContinued) {
          myInstructionStart = true;
          myAfterKeyword = false;
          myInHealthCheck = false;
        }
        myContinued = false;
        myLineStart = true;
      }
      else if (isContinuation(myPos)) {
        // Only the backslash is consumed here; later passes of this loop take the spaces and the
        // line break after it.
        myContinued = true;
      }
      else if (!isSpace(c)) {
        break;
      }
      myPos++;
    }
    // A run of spaces, line breaks and continuations forms one WHITE_SPACE token.
    myTypes.add(TokenType.WHITE_SPACE);
    myStarts.add(start);
    myEnds.add(myPos);
  }

  private boolean isHeredocStart() {
    return (myKeyword == RUN || myKeyword == ADD || myKeyword == COPY) && startsWith(myPos, "<<");
  }

  private boolean lexHeredoc() {
    // An optional '-' strips leading tabs from body lines, and the name may sit in matching
    // quotes; for <<-"EOF" the tag token is <<- and the start marker is "EOF".
    int tagEnd = myPos + 2;
    boolean stripTabs = tagEnd < myEnd && myBuffer.charAt(tagEnd) == '-';
    if (stripTabs) tagEnd++;
    int markerStart = tagEnd;
    char quote = markerStart < myEnd ? myBuffer.charAt(markerStart) : 0;
    boolean quoted = quote == '"' || quote == '\'';
    int nameStart = quoted ? markerStart + 1 : markerStart;
    // Returning false before any add leaves myPos unchanged, so lexNext can lex the text in the
    // usual way.
    if (nameStart >= myEnd || !isIdentifierStart(myBuffer.charAt(nameStart))) return false;
    int nameEnd = identifierEnd(nameStart);
    int markerEnd = nameEnd;
    if (quoted) {
      if (markerEnd >= myEnd || myBuffer.charAt(markerEnd) != quote) return false;
      markerEnd++;
    }
    String marker = myBuffer.subSequence(nameStart, nameEnd).toString();
    myAfterKeyword = false;
    myInstructionStart = false;
    add(HEREDOC_MARKER_TAG, tagEnd);
    add(HEREDOC_MARKER_START, markerEnd);
    // Whatever follows the marker on its line, after the spaces, becomes one HEREDOC_PIPELINE
    // token.
    int textStart = myPos;
    while (textStart < myEnd && isSpace(myBuffer.charAt(textStart))) textStart++;
    if (textStart > myPos) add(TokenType.WHITE_SPACE, textStart);
    int lineEnd = lineEnd(myPos);
    if (lineEnd > myPos) add(HEREDOC_PIPELINE, lineEnd);
    // The line break that ends the marker line is the first HEREDOC_CONTENT.
    if (myPos < myEnd) add(HEREDOC_CONTENT, myPos + 1);
    while (myPos < myEnd) {
      int end = lineEnd(myPos);
      int textFrom = myPos;
      while (stripTabs && textFrom < end && myBuffer.charAt(textFrom) == '\t') textFrom++;
      // A line ends the heredoc only if it equals the name once tabs are stripped (with '-') and
      // trailing white space is ignored; leading spaces count, so " EOF" stays body text.
      if (myBuffer.subSequence(textFrom, end).toString().stripTrailing().equals(marker)) {
        // Stripped tabs become white space before the end marker.
        if (textFrom > myPos) add(TokenType.WHITE_SPACE, textFrom);
        add(HEREDOC_MARKER_END, end);
        return true;
      }
      // Each body line includes its line break; the last line of the range may have none.
      add(HEREDOC_CONTENT, end < myEnd ? end + 1 : end);
    }
    // Without an end marker, the body runs to the end of the range.
    return true;
  }

  private void lexString(char quote) {
    add(QUOTE, myPos + 1);
    while (myPos < myEnd) {
      char c = myBuffer.charAt(myPos);
      if (c == quote) {
        add(QUOTE, myPos + 1);
        return;
      }
      // An unclosed string stops before the line break and gets no closing QUOTE, so the next line
      // is lexed normally.
      if (c == '\n') return;
      // Only double quotes expand variables; inside single quotes '$' is plain text.
      if (quote == '"' && c == '$') {
        lexVariableInString(quote);
        continue;
      }
      int end = myPos;
      while (end < myEnd) {
        char ch = myBuffer.charAt(end);
        if (ch == quote || ch == '\n' || quote == '"' && ch == '$') break;
        // In double quotes a backslash also skips the next character, so an escaped quote or '$'
        // stays inside the STRING_PART.
        end += quote == '"' && ch == '\\' && end + 1 < myEnd ? 2 : 1;
      }
      add(STRING_PART, Math.min(end, myEnd));
    }
  }

  private void lexVariableInString(char quote) {
    add(DOLLAR, myPos + 1);
    // ${...} is split into white space, identifiers and simple tokens up to the brace, a line
    // break or the quote; ${name:-x} gives LCURLY, IDENTIFIER, SIMPLE_OPERATOR twice, IDENTIFIER,
    // RCURLY.
    if (myPos < myEnd && myBuffer.charAt(myPos) == '{') {
      add(LCURLY, myPos + 1);
      while (myPos < myEnd) {
        char c = myBuffer.charAt(myPos);
        if (c == '}' || c == '\n' || c == quote) break;
        if (isSpace(c)) {
          int end = myPos;
          while (end < myEnd && isSpace(myBuffer.charAt(end))) end++;
          add(TokenType.WHITE_SPACE, end);
        }
        else if (isIdentifierStart(c)) {
          add(IDENTIFIER, identifierEnd(myPos));
        }
        else {
          lexSimpleToken();
        }
      }
      // With no closing brace there is no RCURLY; lexString then handles the line break or quote
      // that stopped the loop.
      if (myPos < myEnd && myBuffer.charAt(myPos) == '}') add(RCURLY, myPos + 1);
    }
    else if (myPos < myEnd && isIdentifierStart(myBuffer.charAt(myPos))) {
      add(IDENTIFIER, identifierEnd(myPos));
    }
  }

  /**
   * One number, operator or punctuation token.
   */
  private void lexSimpleToken() {
    char c = myBuffer.charAt(myPos);
    if (Character.isDigit(c)) {
      int end = digitsEnd(myPos);
      IElementType type = INTEGER_LITERAL;
      // Each further ".digits" group upgrades the literal: 22 is INTEGER_LITERAL, 22.04
      // FLOATING_POINT_LITERAL, 1.2.3 VERSION_LITERAL; a dot with no digit after it ends the
      // number.
      while (end + 1 < myEnd && myBuffer.charAt(end) == '.' && Character.isDigit(myBuffer.charAt(end + 1))) {
        end = digitsEnd(end + 1);
        type = type == INTEGER_LITERAL ? FLOATING_POINT_LITERAL : VERSION_LITERAL;
      }
      add(type, end);
      return;
    }
    // Two-character operators are tried first, so "&&" is one COMPOSITE_OPERATOR and not two '&'
    // tokens.
    for (String operator : COMPOSITE_OPERATORS) {
      if (startsWith(myPos, operator)) {
        add(COMPOSITE_OPERATOR, myPos + operator.length());
        return;
      }
    }
    IElementType type = switch (c) {
      case '=' -> ASSIGN;
      case ',' -> COMMA;
      case '.' -> DOT;
      case '$' -> DOLLAR;
      case '[' -> LBRACKET;
      case ']' -> RBRACKET;
      case '{' -> LCURLY;
      case '}' -> RCURLY;
      case '(' -> LPAREN;
      case ')' -> RPAREN;
      // Any other character, non-ASCII ones included, becomes a one-character OTHER_PUNCT.
      default -> SIMPLE_OPERATORS.indexOf(c) >= 0 ? SIMPLE_OPERATOR : OTHER_PUNCT;
    };
    add(type, myPos + 1);
  }

  private static final String[] COMPOSITE_OPERATORS = {"&&", "||", ">>", "<<", "==", "!="};
  private static final String SIMPLE_OPERATORS = "+-*/%<>&|!?~^:@";

  /**
   * Each token recorded here starts at myPos, and myPos then moves to its end.
   */
  private void add(IElementType type, int end) {
    myTypes.add(type);
    myStarts.add(myPos);
    myEnds.add(end);
    myPos = end;
  }

  private boolean startsWith(int offset, String text) {
    if (offset + text.length() > myEnd) return false;
    for (int i = 0; i < text.length(); i++) {
      if (myBuffer.charAt(offset + i) != text.charAt(i)) return false;
    }
    return true;
  }

  /**
   * A backslash followed only by spaces up to the end of the line.
   */
  private boolean isContinuation(int offset) {
    if (myBuffer.charAt(offset) != '\\') return false;
    int i = offset + 1;
    while (i < myEnd && isSpace(myBuffer.charAt(i))) i++;
    // A backslash at the very end of the range, with no line break after it, is not a
    // continuation.
    return i < myEnd && myBuffer.charAt(i) == '\n';
  }

  private int lineEnd(int offset) {
    while (offset < myEnd && myBuffer.charAt(offset) != '\n') offset++;
    return offset;
  }

  /**
   * Letters, digits and underscore only, so "apt-get" lexes as IDENTIFIER, SIMPLE_OPERATOR,
   * IDENTIFIER.
   */
  private int identifierEnd(int offset) {
    while (offset < myEnd && (Character.isLetterOrDigit(myBuffer.charAt(offset)) || myBuffer.charAt(offset) == '_')) offset++;
    return offset;
  }

  private int digitsEnd(int offset) {
    while (offset < myEnd && Character.isDigit(myBuffer.charAt(offset))) offset++;
    return offset;
  }

  private static boolean isSpace(char c) {
    // Line breaks are excluded, so callers handle them separately to track line and instruction
    // starts; '\r' counts as a space.
    return c == ' ' || c == '\t' || c == '\r' || c == '\f';
  }

  private static boolean isIdentifierStart(char c) {
    return Character.isLetter(c) || c == '_';
  }
}
