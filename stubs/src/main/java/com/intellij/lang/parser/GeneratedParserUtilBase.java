// Stand-in for the IDE platform's GeneratedParserUtilBase: the helpers a generated parser calls to drive a PsiBuilder.
package com.intellij.lang.parser;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class GeneratedParserUtilBase {
  public static final int _NONE_ = 0x0;
  public static final int _COLLAPSE_ = 0x1;
  public static final int _LEFT_ = 0x2;
  public static final int _LEFT_INNER_ = 0x4;
  public static final int _AND_ = 0x8;
  public static final int _NOT_ = 0x10;
  public static final int _UPPER_ = 0x20;

  public static final int MAX_RECURSION_LEVEL = 1000;

  public interface Parser {
    boolean parse(PsiBuilder builder, int level);
  }

  public static final Parser TRUE_CONDITION = (builder, level) -> true;

  public static class ErrorState {
    final Deque<Frame> frames = new ArrayDeque<>();
    final Set<String> expected = new LinkedHashSet<>();
    int expectedPosition = -1;
    int lastErrorPosition = -1;
    int predicates;

    /**
     * Makes a state on first request, even for a builder that never went through adapt_builder_;
     * the platform reads it from the wrapper adapt_builder_ returns and fails for any other
     * builder.
     */
    public static ErrorState get(PsiBuilder builder) {
      synchronized (ourStates) {
        return ourStates.computeIfAbsent(builder, b -> new ErrorState());
      }
    }
  }

  static final class Frame {
    final int modifiers;
    final IElementType elementType;
    final String name;
    final int position;

    Frame(int modifiers, IElementType elementType, String name, int position) {
      this.modifiers = modifiers;
      this.elementType = elementType;
      this.name = name;
      this.position = position;
    }
  }

  private static final Map<PsiBuilder, ErrorState> ourStates = Collections.synchronizedMap(new WeakHashMap<>());

  /**
   * Returns the same builder and ignores root, parser and extendsSets, only resetting its error
   * state; the platform instead returns a new wrapping builder that uses them.
   */
  public static PsiBuilder adapt_builder_(IElementType root, PsiBuilder builder, PsiParser parser, TokenSet[] extendsSets) {
    synchronized (ourStates) {
      ourStates.put(builder, new ErrorState());
    }
    return builder;
  }

  public static boolean recursion_guard_(PsiBuilder builder, int level, String funcName) {
    if (level > MAX_RECURSION_LEVEL) {
      builder.mark().error("Maximum recursion level (" + MAX_RECURSION_LEVEL + ") reached in '" + funcName + "'");
      return false;
    }
    return true;
  }

  public static boolean empty_element_parsed_guard_(PsiBuilder builder, String funcName, int position) {
    if (position == current_position_(builder)) {
      builder.error("Empty element parsed in '" + funcName + "' at offset " + builder.getCurrentOffset());
      return false;
    }
    return true;
  }

  public static int current_position_(PsiBuilder builder) {
    return builder.rawTokenIndex();
  }

  public static boolean eof(PsiBuilder builder, int level) {
    return builder.eof();
  }

  public static boolean nextTokenIs(PsiBuilder builder, IElementType token) {
    return builder.getTokenType() == token;
  }

  public static boolean nextTokenIs(PsiBuilder builder, String frameName, IElementType... tokens) {
    IElementType current = builder.getTokenType();
    for (IElementType token : tokens) {
      if (current == token) return true;
    }
    if (frameName != null) addExpected(builder, frameName);
    else for (IElementType token : tokens) addExpected(builder, token.toString());
    return false;
  }

  public static boolean nextTokenIs(PsiBuilder builder, String tokenText) {
    String text = builder.getTokenText();
    return text != null && text.equalsIgnoreCase(tokenText);
  }

  public static boolean consumeToken(PsiBuilder builder, IElementType token) {
    if (builder.getTokenType() == token) {
      builder.advanceLexer();
      return true;
    }
    addExpected(builder, token.toString());
    return false;
  }

  public static boolean consumeToken(PsiBuilder builder, String text) {
    String current = builder.getTokenText();
    if (current != null && current.equalsIgnoreCase(text)) {
      builder.advanceLexer();
      return true;
    }
    addExpected(builder, "'" + text + "'");
    return false;
  }

  public static boolean consumeTokens(PsiBuilder builder, int pin, IElementType... tokens) {
    for (int i = 0; i < tokens.length; i++) {
      if (!consumeToken(builder, tokens[i])) {
        if (pin > 0 && i >= pin) {
          reportError(builder);
          return true;
        }
        return false;
      }
    }
    return true;
  }

  public static boolean report_error_(PsiBuilder builder, boolean result) {
    if (!result) reportError(builder);
    return result;
  }

  public static PsiBuilder.Marker enter_section_(PsiBuilder builder) {
    return builder.mark();
  }

  public static void exit_section_(PsiBuilder builder, PsiBuilder.Marker marker, IElementType elementType, boolean result) {
    if (!result) marker.rollbackTo();
    else if (elementType != null) marker.done(elementType);
    else marker.drop();
  }

  public static PsiBuilder.Marker enter_section_(PsiBuilder builder, int level, int modifiers) {
    return enter_section_(builder, level, modifiers, null, null);
  }

  public static PsiBuilder.Marker enter_section_(PsiBuilder builder, int level, int modifiers, String frameName) {
    return enter_section_(builder, level, modifiers, null, frameName);
  }

  public static PsiBuilder.Marker enter_section_(PsiBuilder builder, int level, int modifiers, IElementType elementType, String frameName) {
    ErrorState state = ErrorState.get(builder);
    state.frames.push(new Frame(modifiers, elementType, frameName, current_position_(builder)));
    if ((modifiers & (_AND_ | _NOT_)) != 0) state.predicates++;
    return builder.mark();
  }

  public static void exit_section_(PsiBuilder builder, int level, PsiBuilder.Marker marker, boolean result, boolean pinned, Parser eatMore) {
    exit_section_(builder, level, marker, null, result, pinned, eatMore);
  }

  public static void exit_section_(PsiBuilder builder, int level, PsiBuilder.Marker marker, IElementType elementType,
                                   boolean result, boolean pinned, Parser eatMore) {
    ErrorState state = ErrorState.get(builder);
    Frame frame = state.frames.isEmpty() ? new Frame(_NONE_, null, null, current_position_(builder)) : state.frames.pop();
    if ((frame.modifiers & (_AND_ | _NOT_)) != 0) {
      state.predicates--;
      marker.rollbackTo();
      return;
    }
    if (!result && !pinned) {
      marker.rollbackTo();
      if (eatMore != null) eatUnexpected(builder, level, eatMore, state);
      return;
    }
    if (!result) reportError(builder);
    if (eatMore != null) eatUnexpected(builder, level, eatMore, state);
    if (elementType == null) elementType = frame.elementType;
    if (elementType != null) marker.done(elementType);
    else marker.drop();
  }

  private static void eatUnexpected(PsiBuilder builder, int level, Parser eatMore, ErrorState state) {
    if (builder.eof() || !eatMore.parse(builder, level + 1)) return;
    String message = expectedMessage(builder, state);
    PsiBuilder.Marker error = builder.mark();
    while (!builder.eof() && eatMore.parse(builder, level + 1)) builder.advanceLexer();
    error.error(message);
    state.lastErrorPosition = current_position_(builder);
  }

  private static void addExpected(PsiBuilder builder, String what) {
    ErrorState state = ErrorState.get(builder);
    if (state.predicates > 0) return;
    int position = current_position_(builder);
    if (position > state.expectedPosition) {
      state.expected.clear();
      state.expectedPosition = position;
    }
    if (position == state.expectedPosition) state.expected.add(what);
  }

  private static void reportError(PsiBuilder builder) {
    ErrorState state = ErrorState.get(builder);
    if (state.predicates > 0) return;
    int position = current_position_(builder);
    if (state.lastErrorPosition == position) return;
    state.lastErrorPosition = position;
    builder.error(expectedMessage(builder, state));
  }

  private static String expectedMessage(PsiBuilder builder, ErrorState state) {
    String got = builder.eof() ? "end of file" : "'" + builder.getTokenText() + "'";
    if (state.expected.isEmpty() || state.expectedPosition != current_position_(builder)) return "unexpected " + got;
    return String.join(", ", state.expected) + " expected, got " + got;
  }
}
