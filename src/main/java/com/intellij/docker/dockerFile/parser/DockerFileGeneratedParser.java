/*
 * Parses a Dockerfile token stream into a PSI tree by recursive descent, with one static method
 * per grammar rule or sub-rule, each taking the builder b and a nesting level l. parse and
 * parseLight open a root section and call root, which loops over command. command tries each
 * instruction family in turn and gives commandRecover, a test for whether the next token is a
 * command keyword, as its recovery condition. Instruction rules share smaller rules for free-form
 * values, name chains, paths, strings, variable references, JSON-style arrays and heredocs. The
 * class has no fields, so all parse state lives in the builder; most instruction rules are pinned
 * on their keyword and report success once it is consumed, even when the rest is malformed.
 */
package com.intellij.docker.dockerFile.parser;

import com.intellij.lang.ASTNode;
import com.intellij.lang.LightPsiParser;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiBuilder.Marker;
import com.intellij.lang.PsiParser;
import com.intellij.psi.tree.IElementType;

import static com.intellij.docker.dockerFile.lexer.DockerTokenTypes.*;
import static com.intellij.docker.dockerFile.parser.DockerFileGeneratedParserUtil.*;

/**
 * Implements both PsiParser and LightPsiParser; having no fields, it keeps nothing between calls,
 * and every rule below is static and works only through the builder it receives.
 */
public class DockerFileGeneratedParser implements PsiParser, LightPsiParser {

  /**
   * Full-tree entry point: runs the light parse into the builder, then returns the tree the
   * builder has built, whose root section was closed with element type t in parseLight.
   */
  public ASTNode parse(IElementType t, PsiBuilder b) {
    parseLight(t, b);
    return b.getTreeBuilt();
  }

  /**
   * Light entry point: adapts the builder, opens a level-0 section flagged _COLLAPSE_, runs the
   * grammar from root, and closes the section with type t, the grammar's result and
   * TRUE_CONDITION.
   */
  public void parseLight(IElementType t, PsiBuilder b) {
    boolean r;
    // b is reassigned here, so every rule below works on the builder returned by adapt_builder_
    // rather than on the one passed in.
    b = adapt_builder_(t, b, this, null);
    Marker m = enter_section_(b, 0, _COLLAPSE_, null);
    r = parse_root_(t, b);
    // root returns false only when its recursion guard refuses, so in practice the root section is
    // closed with a true result and whatever root left unparsed is handled by exit_section_.
    exit_section_(b, 0, m, t, r, true, TRUE_CONDITION);
  }

  /**
   * The instance hook starts at level 0 and delegates to the static overload, which enters root
   * one level deeper, so depth counting begins at 1 for the grammar proper.
   */
  protected boolean parse_root_(IElementType t, PsiBuilder b) {
    return parse_root_(t, b, 0);
  }

  static boolean parse_root_(IElementType t, PsiBuilder b, int l) {
    return root(b, l + 1);
  }

  /* ********************************************************** */
  // (ADD|COPY) (heredoc | addOrCopyOptions)
  public static boolean addOrCopyCommand(PsiBuilder b, int l) {
    // recursion_guard_ receives the depth l at the top of every rule; when it refuses, the rule
    // returns false before opening any section or consuming a token.
    if (!recursion_guard_(b, l, "addOrCopyCommand")) return false;
    // Quick check that the next token is ADD or COPY before any section is opened, so lines for
    // other instructions fail here cheaply.
    if (!nextTokenIs(b, "<add or copy command>", ADD, COPY)) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_, ADD_OR_COPY_COMMAND, "<add or copy command>");
    r = addOrCopyCommand_0(b, l + 1);
    p = r; // pin = 1
    // addOrCopyCommand_1 cannot fail through its second alternative, because both parts of
    // addOrCopyOptions are optional; a bare COPY therefore still yields a complete
    // ADD_OR_COPY_COMMAND node.
    r = r && addOrCopyCommand_1(b, l + 1);
    exit_section_(b, l, m, r, p, null);
    // Returning r || p makes this pinned rule count as matched once ADD or COPY is consumed, so
    // command stops trying alternatives; exit_section_ receives both r and p and deals with the
    // broken remainder inside this node.
    return r || p;
  }

  // ADD|COPY
  private static boolean addOrCopyCommand_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "addOrCopyCommand_0")) return false;
    boolean r;
    // ADD and COPY share one rule and one node type; only the keyword token differs.
    r = consumeToken(b, ADD);
    if (!r) r = consumeToken(b, COPY);
    return r;
  }

  // heredoc | addOrCopyOptions
  private static boolean addOrCopyCommand_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "addOrCopyCommand_1")) return false;
    boolean r;
    // The heredoc form is tried first; heredoc needs HEREDOC_MARKER_TAG as the next token, so
    // ordinary option and path lines fall straight through to addOrCopyOptions.
    r = heredoc(b, l + 1);
    if (!r) r = addOrCopyOptions(b, l + 1);
    return r;
  }

  /* ********************************************************** */
  // regularOption* (fileOrUrl+ | parametersInJsonForm)?
  static boolean addOrCopyOptions(PsiBuilder b, int l) {
    // Options come first, then one optional tail: a run of paths or a JSON-style array. For COPY
    // --chown=app src dst, regularOption takes --chown=app, and fileOrUrl then matches twice, once
    // for src and once for dst.
    if (!recursion_guard_(b, l, "addOrCopyOptions")) return false;
    boolean r;
    Marker m = enter_section_(b);
    r = addOrCopyOptions_0(b, l + 1);
    r = r && addOrCopyOptions_1(b, l + 1);
    exit_section_(b, m, null, r);
    return r;
  }

  // regularOption*
  private static boolean addOrCopyOptions_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "addOrCopyOptions_0")) return false;
    while (true) {
      int c = current_position_(b);
      // Each pass must match a regularOption and then pass the progress check, which is given the
      // start position c of that pass; either failing ends the loop, and the star itself never
      // fails.
      if (!regularOption(b, l + 1)) break;
      if (!empty_element_parsed_guard_(b, "addOrCopyOptions_0", c)) break;
    }
    return true;
  }

  // (fileOrUrl+ | parametersInJsonForm)?
  private static boolean addOrCopyOptions_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "addOrCopyOptions_1")) return false;
    // The tail is optional, so its result is ignored and the wrapper reports success regardless.
    addOrCopyOptions_1_0(b, l + 1);
    return true;
  }

  // fileOrUrl+ | parametersInJsonForm
  private static boolean addOrCopyOptions_1_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "addOrCopyOptions_1_0")) return false;
    boolean r;
    Marker m = enter_section_(b);
    // Paths are tried before the array form; LBRACKET is not one of the tokens or texts
    // pathSegment accepts, so a bracketed list falls through to parametersInJsonForm.
    r = addOrCopyOptions_1_0_0(b, l + 1);
    if (!r) r = parametersInJsonForm(b, l + 1);
    exit_section_(b, m, null, r);
    return r;
  }

  // fileOrUrl+
  private static boolean addOrCopyOptions_1_0_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "addOrCopyOptions_1_0_0")) return false;
    boolean r;
    Marker m = enter_section_(b);
    // The first fileOrUrl is required; further ones are optional and the loop stops at the first
    // miss or at a pass that made no progress.
    r = fileOrUrl(b, l + 1);
    while (r) {
      int c = current_position_(b);
      if (!fileOrUrl(b, l + 1)) break;
      if (!empty_element_parsed_guard_(b, "addOrCopyOptions_1_0_0", c)) break;
    }
    exit_section_(b, m, null, r);
    return r;
  }

  /* ********************************************************** */
  // name | literal | parens | operator | punctuation
  static boolean almostAnything(PsiBuilder b, int l) {
    // Takes one item from five categories. The pre-check lists the union of their leading tokens,
    // so ASSIGN, LCURLY, RCURLY and every command keyword make it fail without trying any
    // alternative.
    if (!recursion_guard_(b, l, "almostAnything")) return false;
    if (!nextTokenIs(b, "", COMMA, COMPOSITE_OPERATOR, DOLLAR, DOT, FLOATING_POINT_LITERAL, IDENTIFIER, INTEGER_LITERAL, LBRACKET, LPAREN, OTHER_PUNCT, QUOTE, RBRACKET, RPAREN, SIMPLE_OPERATOR, VERSION_LITERAL)) return false;
    boolean r;
    // The five alternatives begin with disjoint token sets (names on DOLLAR or IDENTIFIER,
    // literals on QUOTE or number or version tokens, brackets, operators, and COMMA, DOT or
    // OTHER_PUNCT), so at most one can apply to a given token.
    r = name(b, l + 1);
    if (!r) r = literal(b, l + 1);
    if (!r) r = parens(b, l + 1);
    if (!r) r = operator(b, l + 1);
    if (!r) r = punctuation(b, l + 1);
    return r;
  }

  /* ********************************************************** */
  // LCURLY | RCURLY | almostAnything
  static boolean anyButAssign(PsiBuilder b, int l) {
    // Adds the two curly braces to almostAnything but never ASSIGN; rules built on it therefore
    // stop at an ASSIGN unless they accept it separately.
    if (!recursion_guard_(b, l, "anyButAssign")) return false;
    if (!nextTokenIs(b, "", COMMA, COMPOSITE_OPERATOR, DOLLAR, DOT, FLOATING_POINT_LITERAL, IDENTIFIER, INTEGER_LITERAL, LBRACKET, LCURLY, LPAREN, OTHER_PUNCT, QUOTE, RBRACKET, RCURLY, RPAREN, SIMPLE_OPERATOR, VERSION_LITERAL)) return false;
    boolean r;
    r = consumeToken(b, LCURLY);
    if (!r) r = consumeToken(b, RCURLY);
    if (!r) r = almostAnything(b, l + 1);
    return r;
  }

  /* ********************************************************** */
  // anyButAssign everything
  public static boolean anyValue(PsiBuilder b, int l) {
    // The first token must come from anyButAssign, so a value cannot open with ASSIGN, but
    // everything after it may contain ASSIGN freely. For ENV PATH a=b, envUnstructuredDeclaration
    // takes PATH, and anyValue takes a, then = and b through everything.
    if (!recursion_guard_(b, l, "anyValue")) return false;
    if (!nextTokenIs(b, "<any value>", COMMA, COMPOSITE_OPERATOR, DOLLAR, DOT, FLOATING_POINT_LITERAL, IDENTIFIER, INTEGER_LITERAL, LBRACKET, LCURLY, LPAREN, OTHER_PUNCT, QUOTE, RBRACKET, RCURLY, RPAREN, SIMPLE_OPERATOR, VERSION_LITERAL)) return false;
    boolean r;
    Marker m = enter_section_(b, l, _NONE_, ANY_VALUE, "<any value>");
    r = anyButAssign(b, l + 1);
    r = r && everything(b, l + 1);
    // No pin here: if the leading anyButAssign fails, the ANY_VALUE section is closed as a
    // failure.
    exit_section_(b, l, m, r, false, null);
    return r;
  }

  /* ********************************************************** */
  // arg_command ::= ARG  arg_declaration
  public static boolean argCommand(PsiBuilder b, int l) {
    // ARG followed by one argDeclaration; pinned after ARG, so ARG with no name still yields an
    // ARG_COMMAND holding an error rather than a failed command.
    if (!recursion_guard_(b, l, "argCommand")) return false;
    if (!nextTokenIs(b, ARG)) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_, ARG_COMMAND, null);
    r = consumeToken(b, ARG);
    p = r; // pin = 1
    r = r && argDeclaration(b, l + 1);
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  /* ********************************************************** */
  // arg_declaration ::= IDENTIFIER (ASSIGN anyValue)?
  public static boolean argDeclaration(PsiBuilder b, int l) {
    // Pinned on the IDENTIFIER: ARG VERSION succeeds with the optional tail absent, and ARG
    // VERSION=1 goes on to ASSIGN and anyValue.
    if (!recursion_guard_(b, l, "argDeclaration")) return false;
    if (!nextTokenIs(b, IDENTIFIER)) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_, ARG_DECLARATION, null);
    r = consumeToken(b, IDENTIFIER);
    p = r; // pin = 1
    r = r && argDeclaration_1(b, l + 1);
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  // (ASSIGN anyValue)?
  private static boolean argDeclaration_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "argDeclaration_1")) return false;
    argDeclaration_1_0(b, l + 1);
    return true;
  }

  // ASSIGN anyValue
  private static boolean argDeclaration_1_0(PsiBuilder b, int l) {
    // Once ASSIGN is consumed this part is pinned, so ARG NAME= with nothing after it still counts
    // as matched, with an error for the missing value.
    if (!recursion_guard_(b, l, "argDeclaration_1_0")) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_);
    r = consumeToken(b, ASSIGN);
    p = r; // pin = 1
    r = r && anyValue(b, l + 1);
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  /* ********************************************************** */
  // CMD (parameters_in_json_form | something)
  public static boolean cmdCommand(PsiBuilder b, int l) {
    // CMD followed by either the array form or the free-form shell form; pinned on the keyword.
    if (!recursion_guard_(b, l, "cmdCommand")) return false;
    if (!nextTokenIs(b, CMD)) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_, CMD_COMMAND, null);
    r = consumeToken(b, CMD);
    p = r; // pin = 1
    r = r && cmdCommand_1(b, l + 1);
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  // parameters_in_json_form |  something
  private static boolean cmdCommand_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "cmdCommand_1")) return false;
    boolean r;
    // The array form must be tried first: something also accepts LBRACKET, and
    // parametersInJsonForm is pinned on LBRACKET, so any CMD whose first argument is [ is
    // committed to the array form, well formed or not. CMD echo hi goes to something instead.
    r = parametersInJsonForm(b, l + 1);
    if (!r) r = something(b, l + 1);
    return r;
  }

  /* ********************************************************** */
  // exec_or_shell_group | one_parameter_group | file_or_url_group | key_value_group | from_command | shell_command | health_check_command| onbuild_command
  static boolean command(PsiBuilder b, int l) {
    // Tries each instruction family in order; each group's pre-check makes it fail at once unless
    // the next token is one of its keywords.
    if (!recursion_guard_(b, l, "command")) return false;
    boolean r;
    // This section carries no element type of its own; the alternative that matches builds the
    // node.
    Marker m = enter_section_(b, l, _NONE_);
    r = execOrShellGroup(b, l + 1);
    if (!r) r = oneParameterGroup(b, l + 1);
    if (!r) r = fileOrUrlGroup(b, l + 1);
    if (!r) r = keyValueGroup(b, l + 1);
    if (!r) r = fromCommand(b, l + 1);
    if (!r) r = shellCommand(b, l + 1);
    if (!r) r = healthCheckCommand(b, l + 1);
    if (!r) r = onbuildCommand(b, l + 1);
    // commandRecover is passed as the recovery condition for this section; it holds while the next
    // token is not one of the command keywords.
    exit_section_(b, l, m, r, false, DockerFileGeneratedParser::commandRecover);
    return r;
  }

  /* ********************************************************** */
  // not followed by a command keyword
  static boolean commandRecover(PsiBuilder b, int l) {
    // True when none of the eighteen keywords listed in commandRecover_0 is next. The keyword
    // match runs inside a section opened with _NOT_, and its result is negated.
    if (!recursion_guard_(b, l, "commandRecover")) return false;
    boolean r;
    Marker m = enter_section_(b, l, _NOT_);
    r = !commandRecover_0(b, l + 1);
    exit_section_(b, l, m, r, false, null);
    return r;
  }

  // CMD |
  //                         ENTRYPOINT |
  //                         RUN |
  //                         EXPOSE |
  //                         USER |
  //                         MAINTAINER |
  //                         STOPSIGNAL |
  //                         VOLUME |
  //                         ADD |
  //                         COPY |
  //                         WORKDIR |
  //                         ENV |
  //                         ARG |
  //                         LABEL |
  //                         FROM |
  //                         SHELL |
  //                         HEALTHCHECK |
  //                         ONBUILD
  private static boolean commandRecover_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "commandRecover_0")) return false;
    boolean r;
    // Each alternative checks one different token type, so the order of this list does not change
    // which keyword matches.
    r = consumeToken(b, CMD);
    if (!r) r = consumeToken(b, ENTRYPOINT);
    if (!r) r = consumeToken(b, RUN);
    if (!r) r = consumeToken(b, EXPOSE);
    if (!r) r = consumeToken(b, USER);
    if (!r) r = consumeToken(b, MAINTAINER);
    if (!r) r = consumeToken(b, STOPSIGNAL);
    if (!r) r = consumeToken(b, VOLUME);
    if (!r) r = consumeToken(b, ADD);
    if (!r) r = consumeToken(b, COPY);
    if (!r) r = consumeToken(b, WORKDIR);
    if (!r) r = consumeToken(b, ENV);
    if (!r) r = consumeToken(b, ARG);
    if (!r) r = consumeToken(b, LABEL);
    if (!r) r = consumeToken(b, FROM);
    if (!r) r = consumeToken(b, SHELL);
    if (!r) r = consumeToken(b, HEALTHCHECK);
    if (!r) r = consumeToken(b, ONBUILD);
    return r;
  }

  /* ********************************************************** */
  // ENTRYPOINT (parameters_in_json_form | something)
  public static boolean entrypointCommand(PsiBuilder b, int l) {
    // Same shape as cmdCommand: ENTRYPOINT, then the array form or free-form tokens, pinned on the
    // keyword.
    if (!recursion_guard_(b, l, "entrypointCommand")) return false;
    if (!nextTokenIs(b, ENTRYPOINT)) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_, ENTRYPOINT_COMMAND, null);
    r = consumeToken(b, ENTRYPOINT);
    p = r; // pin = 1
    r = r && entrypointCommand_1(b, l + 1);
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  // parameters_in_json_form |
  //                                           something
  private static boolean entrypointCommand_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "entrypointCommand_1")) return false;
    boolean r;
    // As in cmdCommand_1, the array form is tried first so that a leading [ commits to it.
    r = parametersInJsonForm(b, l + 1);
    if (!r) r = something(b, l + 1);
    return r;
  }

  /* ********************************************************** */
  // ENV envDeclaration
  public static boolean envCommand(PsiBuilder b, int l) {
    // ENV followed by its declarations; pinned on ENV, so ENV alone still yields an ENV_COMMAND
    // with an error.
    if (!recursion_guard_(b, l, "envCommand")) return false;
    if (!nextTokenIs(b, ENV)) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_, ENV_COMMAND, null);
    r = consumeToken(b, ENV);
    p = r; // pin = 1
    r = r && envDeclaration(b, l + 1);
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  /* ********************************************************** */
  // envRegularDeclaration+ | envUnstructuredDeclaration
  static boolean envDeclaration(PsiBuilder b, int l) {
    // Prefers one or more IDENTIFIER ASSIGN value pairs and falls back to one IDENTIFIER followed
    // by a free-form value only when not even the first pair matches. ENV A=1 gives an
    // ENV_REGULAR_DECLARATION; ENV A 1 has no ASSIGN after A, so the fallback gives an
    // ENV_UNSTRUCTURED_DECLARATION.
    if (!recursion_guard_(b, l, "envDeclaration")) return false;
    if (!nextTokenIs(b, IDENTIFIER)) return false;
    boolean r;
    Marker m = enter_section_(b);
    r = envDeclaration_0(b, l + 1);
    if (!r) r = envUnstructuredDeclaration(b, l + 1);
    exit_section_(b, m, null, r);
    return r;
  }

  // envRegularDeclaration+
  private static boolean envDeclaration_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "envDeclaration_0")) return false;
    boolean r;
    Marker m = enter_section_(b);
    r = envRegularDeclaration(b, l + 1);
    while (r) {
      int c = current_position_(b);
      if (!envRegularDeclaration(b, l + 1)) break;
      if (!empty_element_parsed_guard_(b, "envDeclaration_0", c)) break;
    }
    exit_section_(b, m, null, r);
    return r;
  }

  /* ********************************************************** */
  // IDENTIFIER ASSIGN regularValue
  public static boolean envRegularDeclaration(PsiBuilder b, int l) {
    // Pinned at 2, so IDENTIFIER and ASSIGN must both be present before the rule commits; with
    // only the IDENTIFIER it fails and envDeclaration can try the unstructured form. After A= with
    // no value the node is still produced, holding an error.
    if (!recursion_guard_(b, l, "envRegularDeclaration")) return false;
    if (!nextTokenIs(b, IDENTIFIER)) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_, ENV_REGULAR_DECLARATION, null);
    r = consumeTokens(b, 2, IDENTIFIER, ASSIGN);
    p = r; // pin = 2
    r = r && regularValue(b, l + 1);
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  /* ********************************************************** */
  // IDENTIFIER anyValue
  public static boolean envUnstructuredDeclaration(PsiBuilder b, int l) {
    // No pin: both the name and a value are required, and the node type is only given at exit, so
    // a failed attempt produces no ENV_UNSTRUCTURED_DECLARATION.
    if (!recursion_guard_(b, l, "envUnstructuredDeclaration")) return false;
    if (!nextTokenIs(b, IDENTIFIER)) return false;
    boolean r;
    Marker m = enter_section_(b);
    r = consumeToken(b, IDENTIFIER);
    r = r && anyValue(b, l + 1);
    exit_section_(b, m, ENV_UNSTRUCTURED_DECLARATION, r);
    return r;
  }

  /* ********************************************************** */
  // (ASSIGN | anyButAssign)*
  static boolean everything(PsiBuilder b, int l) {
    // Zero or more value tokens with ASSIGN allowed; past the guard it always returns true, which
    // lets anyValue end after its single leading token.
    if (!recursion_guard_(b, l, "everything")) return false;
    while (true) {
      int c = current_position_(b);
      if (!everything_0(b, l + 1)) break;
      if (!empty_element_parsed_guard_(b, "everything", c)) break;
    }
    return true;
  }

  // ASSIGN | anyButAssign
  private static boolean everything_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "everything_0")) return false;
    boolean r;
    // ASSIGN is checked before anyButAssign, which never accepts it.
    r = consumeToken(b, ASSIGN);
    if (!r) r = anyButAssign(b, l + 1);
    return r;
  }

  /* ********************************************************** */
  // cmdCommand | entrypointCommand | runCommand
  static boolean execOrShellGroup(PsiBuilder b, int l) {
    // Dispatches on CMD, ENTRYPOINT or RUN; the pre-check fails fast for every other token.
    if (!recursion_guard_(b, l, "execOrShellGroup")) return false;
    if (!nextTokenIs(b, "", CMD, ENTRYPOINT, RUN)) return false;
    boolean r;
    r = cmdCommand(b, l + 1);
    if (!r) r = entrypointCommand(b, l + 1);
    if (!r) r = runCommand(b, l + 1);
    return r;
  }

  /* ********************************************************** */
  // expose_command ::=  EXPOSE   something
  public static boolean exposeCommand(PsiBuilder b, int l) {
    // EXPOSE takes one or more free-form tokens through something; pinned on the keyword, so a
    // bare EXPOSE yields an EXPOSE_COMMAND with an error.
    if (!recursion_guard_(b, l, "exposeCommand")) return false;
    if (!nextTokenIs(b, EXPOSE)) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_, EXPOSE_COMMAND, null);
    r = consumeToken(b, EXPOSE);
    p = r; // pin = 1
    r = r && something(b, l + 1);
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  /* ********************************************************** */
  // path_segment ( <<notSkippedSpace>> path_segment)*
  public static boolean fileOrUrl(PsiBuilder b, int l) {
    // Builds one FILE_OR_URL from a pathSegment plus further segments, each admitted only after
    // notSkippedSpace succeeds. A path such as /app is matched as the '/' segment followed by the
    // name segment app.
    if (!recursion_guard_(b, l, "fileOrUrl")) return false;
    boolean r;
    Marker m = enter_section_(b, l, _NONE_, FILE_OR_URL, "< file or url>");
    r = pathSegment(b, l + 1);
    r = r && fileOrUrl_1(b, l + 1);
    exit_section_(b, l, m, r, false, null);
    return r;
  }

  // ( <<notSkippedSpace>> path_segment)*
  private static boolean fileOrUrl_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "fileOrUrl_1")) return false;
    while (true) {
      int c = current_position_(b);
      if (!fileOrUrl_1_0(b, l + 1)) break;
      if (!empty_element_parsed_guard_(b, "fileOrUrl_1", c)) break;
    }
    return true;
  }

  // <<notSkippedSpace>> path_segment
  private static boolean fileOrUrl_1_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "fileOrUrl_1_0")) return false;
    boolean r;
    Marker m = enter_section_(b);
    // notSkippedSpace must pass before each extra segment; when it fails, this pass fails, the
    // loop in fileOrUrl_1 ends, and the next segment is left for the caller, which may start a new
    // FILE_OR_URL with it.
    r = notSkippedSpace(b, l + 1);
    r = r && pathSegment(b, l + 1);
    exit_section_(b, m, null, r);
    return r;
  }

  /* ********************************************************** */
  // volume_command |
  //                            add_or_copy_command |
  //                            workdir_command
  static boolean fileOrUrlGroup(PsiBuilder b, int l) {
    // Dispatches on VOLUME, ADD, COPY or WORKDIR; the pre-check fails fast for every other token.
    if (!recursion_guard_(b, l, "fileOrUrlGroup")) return false;
    if (!nextTokenIs(b, "", ADD, COPY, VOLUME, WORKDIR)) return false;
    boolean r;
    r = volumeCommand(b, l + 1);
    if (!r) r = addOrCopyCommand(b, l + 1);
    if (!r) r = workdirCommand(b, l + 1);
    return r;
  }

  /* ********************************************************** */
  // from_command ::=     FROM  regular_option* name_chain ((':'|'@'|'/') name_chain)* (fromStageDeclaration)?
  public static boolean fromCommand(PsiBuilder b, int l) {
    // FROM, options, an image name chain, any number of chains joined by ':', '@' or '/', and an
    // optional AS stage. FROM base:tag AS build matches nameChain base, then ':' with nameChain
    // tag, then fromStageDeclaration for AS build.
    if (!recursion_guard_(b, l, "fromCommand")) return false;
    if (!nextTokenIs(b, FROM)) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_, FROM_COMMAND, null);
    r = consumeToken(b, FROM);
    p = r; // pin = 1
    // After the pin every later part is still attempted: each step evaluates p &&
    // report_error_(part) && r, so the part runs even after an earlier one failed; a missing image
    // name is reported while the tag and stage parts are still parsed, and r ends up false.
    r = r && report_error_(b, fromCommand_1(b, l + 1));
    r = p && report_error_(b, nameChain(b, l + 1)) && r;
    r = p && report_error_(b, fromCommand_3(b, l + 1)) && r;
    // The stage part is optional and fromCommand_4 always returns true past its guard, so it
    // cannot make the command fail.
    r = p && fromCommand_4(b, l + 1) && r;
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  // regular_option*
  private static boolean fromCommand_1(PsiBuilder b, int l) {
    // Options such as --platform=value are consumed before the image name; the loop ends at the
    // first token that does not start an option.
    if (!recursion_guard_(b, l, "fromCommand_1")) return false;
    while (true) {
      int c = current_position_(b);
      if (!regularOption(b, l + 1)) break;
      if (!empty_element_parsed_guard_(b, "fromCommand_1", c)) break;
    }
    return true;
  }

  // ((':'|'@'|'/') name_chain)*
  private static boolean fromCommand_3(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "fromCommand_3")) return false;
    while (true) {
      int c = current_position_(b);
      if (!fromCommand_3_0(b, l + 1)) break;
      if (!empty_element_parsed_guard_(b, "fromCommand_3", c)) break;
    }
    return true;
  }

  // (':'|'@'|'/') name_chain
  private static boolean fromCommand_3_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "fromCommand_3_0")) return false;
    boolean r, p;
    // Pinned on the separator, so image: with no tag still counts as one pass, with an error, and
    // the loop carries on from there.
    Marker m = enter_section_(b, l, _NONE_);
    r = fromCommand_3_0_0(b, l + 1);
    p = r; // pin = 1
    r = r && nameChain(b, l + 1);
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  // ':'|'@'|'/'
  private static boolean fromCommand_3_0_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "fromCommand_3_0_0")) return false;
    boolean r;
    // The three separators are matched by token text rather than by token type.
    r = consumeToken(b, ":");
    if (!r) r = consumeToken(b, "@");
    if (!r) r = consumeToken(b, "/");
    return r;
  }

  // (fromStageDeclaration)?
  private static boolean fromCommand_4(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "fromCommand_4")) return false;
    fromStageDeclaration(b, l + 1);
    return true;
  }

  /* ********************************************************** */
  // ('AS' IDENTIFIER)
  public static boolean fromStageDeclaration(PsiBuilder b, int l) {
    // 'AS' is matched by text; once it is seen the rule is pinned, so AS with no IDENTIFIER yields
    // a FROM_STAGE_DECLARATION holding an error. With no AS the rule fails, which fromCommand_4
    // ignores.
    if (!recursion_guard_(b, l, "fromStageDeclaration")) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_, FROM_STAGE_DECLARATION, "<from stage declaration>");
    r = consumeToken(b, "AS");
    p = r; // pin = 1
    r = r && consumeToken(b, IDENTIFIER);
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  /* ********************************************************** */
  // HEALTHCHECK ('NONE' | regular_option* cmdCommand)
  public static boolean healthCheckCommand(PsiBuilder b, int l) {
    // Unlike the other commands there is no keyword pre-check: the section is opened first and
    // consumeToken on HEALTHCHECK decides. This rule also passes commandRecover to its own
    // exit_section_.
    if (!recursion_guard_(b, l, "healthCheckCommand")) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_, HEALTH_CHECK_COMMAND, "<health check command>");
    r = consumeToken(b, HEALTHCHECK);
    p = r; // pin = 1
    r = r && healthCheckCommand_1(b, l + 1);
    exit_section_(b, l, m, r, p, DockerFileGeneratedParser::commandRecover);
    return r || p;
  }

  // 'NONE' | regular_option* cmdCommand
  private static boolean healthCheckCommand_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "healthCheckCommand_1")) return false;
    boolean r;
    Marker m = enter_section_(b);
    // 'NONE' is matched by text and tried first; otherwise options must be followed by a whole
    // cmdCommand, which itself needs CMD. HEALTHCHECK --interval=5s CMD check takes one
    // regularOption and then a CMD_COMMAND.
    r = consumeToken(b, "NONE");
    if (!r) r = healthCheckCommand_1_1(b, l + 1);
    exit_section_(b, m, null, r);
    return r;
  }

  // regular_option* cmdCommand
  private static boolean healthCheckCommand_1_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "healthCheckCommand_1_1")) return false;
    boolean r;
    Marker m = enter_section_(b);
    r = healthCheckCommand_1_1_0(b, l + 1);
    r = r && cmdCommand(b, l + 1);
    exit_section_(b, m, null, r);
    return r;
  }

  // regular_option*
  private static boolean healthCheckCommand_1_1_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "healthCheckCommand_1_1_0")) return false;
    while (true) {
      int c = current_position_(b);
      if (!regularOption(b, l + 1)) break;
      if (!empty_element_parsed_guard_(b, "healthCheckCommand_1_1_0", c)) break;
    }
    return true;
  }

  /* ********************************************************** */
  // HEREDOC_MARKER_TAG HEREDOC_MARKER_START HEREDOC_PIPELINE? heredocContentBlock (HEREDOC_MARKER_END | <<eof>>)
  public static boolean heredoc(PsiBuilder b, int l) {
    // Requires the tag and start markers in sequence, then an optional pipeline token, a content
    // block that may be empty, and a closing part; it has no pin, so any missing required piece
    // fails the whole HEREDOC.
    if (!recursion_guard_(b, l, "heredoc")) return false;
    if (!nextTokenIs(b, HEREDOC_MARKER_TAG)) return false;
    boolean r;
    Marker m = enter_section_(b);
    r = consumeTokens(b, 0, HEREDOC_MARKER_TAG, HEREDOC_MARKER_START);
    r = r && heredoc_2(b, l + 1);
    r = r && heredocContentBlock(b, l + 1);
    r = r && heredoc_4(b, l + 1);
    exit_section_(b, m, HEREDOC, r);
    return r;
  }

  // HEREDOC_PIPELINE?
  private static boolean heredoc_2(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "heredoc_2")) return false;
    consumeToken(b, HEREDOC_PIPELINE);
    return true;
  }

  // HEREDOC_MARKER_END | <<eof>>
  private static boolean heredoc_4(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "heredoc_4")) return false;
    boolean r;
    Marker m = enter_section_(b);
    r = consumeToken(b, HEREDOC_MARKER_END);
    // End of input is accepted in place of HEREDOC_MARKER_END, so a heredoc left open at the end
    // of the file still closes as a HEREDOC node.
    if (!r) r = eof(b, l + 1);
    exit_section_(b, m, null, r);
    return r;
  }

  /* ********************************************************** */
  // HEREDOC_CONTENT*
  public static boolean heredocContentBlock(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "heredocContentBlock")) return false;
    // Past the guard this rule always closes as a success, so a heredoc with no content lines
    // still gets an empty HEREDOC_CONTENT_BLOCK node.
    Marker m = enter_section_(b, l, _NONE_, HEREDOC_CONTENT_BLOCK, "<heredoc content block>");
    while (true) {
      int c = current_position_(b);
      if (!consumeToken(b, HEREDOC_CONTENT)) break;
      if (!empty_element_parsed_guard_(b, "heredocContentBlock", c)) break;
    }
    exit_section_(b, l, m, true, false, null);
    return true;
  }

  /* ********************************************************** */
  // envCommand | argCommand | labelCommand
  static boolean keyValueGroup(PsiBuilder b, int l) {
    // Dispatches on ARG, ENV or LABEL; the pre-check fails fast for every other token.
    if (!recursion_guard_(b, l, "keyValueGroup")) return false;
    if (!nextTokenIs(b, "", ARG, ENV, LABEL)) return false;
    boolean r;
    r = envCommand(b, l + 1);
    if (!r) r = argCommand(b, l + 1);
    if (!r) r = labelCommand(b, l + 1);
    return r;
  }

  /* ********************************************************** */
  // label_command ::=  LABEL  label_def+
  public static boolean labelCommand(PsiBuilder b, int l) {
    // LABEL followed by one or more labelDef; pinned on the keyword, so a bare LABEL yields a
    // LABEL_COMMAND with an error.
    if (!recursion_guard_(b, l, "labelCommand")) return false;
    if (!nextTokenIs(b, LABEL)) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_, LABEL_COMMAND, null);
    r = consumeToken(b, LABEL);
    p = r; // pin = 1
    r = r && labelCommand_1(b, l + 1);
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  // label_def+
  private static boolean labelCommand_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "labelCommand_1")) return false;
    boolean r;
    Marker m = enter_section_(b);
    r = labelDef(b, l + 1);
    while (r) {
      int c = current_position_(b);
      if (!labelDef(b, l + 1)) break;
      if (!empty_element_parsed_guard_(b, "labelCommand_1", c)) break;
    }
    exit_section_(b, m, null, r);
    return r;
  }

  /* ********************************************************** */
  // label_key  ASSIGN regular_value
  public static boolean labelDef(PsiBuilder b, int l) {
    // Pinned at 2: the key and ASSIGN must both match before the rule commits, so a token run that
    // is not key= ends the loop in labelCommand_1 instead of producing an error node. LABEL
    // app.tier=web yields labelKey app.tier, ASSIGN, and regularValue web.
    if (!recursion_guard_(b, l, "labelDef")) return false;
    if (!nextTokenIs(b, "<label def>", DOLLAR, FLOATING_POINT_LITERAL, IDENTIFIER, INTEGER_LITERAL, QUOTE, VERSION_LITERAL)) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_, LABEL_DEF, "<label def>");
    r = labelKey(b, l + 1);
    r = r && consumeToken(b, ASSIGN);
    p = r; // pin = 2
    r = r && regularValue(b, l + 1);
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  /* ********************************************************** */
  // stringLiteral | name_chain
  public static boolean labelKey(PsiBuilder b, int l) {
    // A quoted key is tried before a name chain; the pre-check is QUOTE together with the tokens a
    // name chain can start with.
    if (!recursion_guard_(b, l, "labelKey")) return false;
    if (!nextTokenIs(b, "<label key>", DOLLAR, FLOATING_POINT_LITERAL, IDENTIFIER, INTEGER_LITERAL, QUOTE, VERSION_LITERAL)) return false;
    boolean r;
    Marker m = enter_section_(b, l, _NONE_, LABEL_KEY, "<label key>");
    r = stringLiteral(b, l + 1);
    if (!r) r = nameChain(b, l + 1);
    exit_section_(b, l, m, r, false, null);
    return r;
  }

  /* ********************************************************** */
  // stringLiteral | numberLiteral | VERSION_LITERAL
  static boolean literal(PsiBuilder b, int l) {
    // A quoted string, a number or a VERSION_LITERAL; the pre-check rejects anything else before
    // any alternative runs.
    if (!recursion_guard_(b, l, "literal")) return false;
    if (!nextTokenIs(b, "", FLOATING_POINT_LITERAL, INTEGER_LITERAL, QUOTE, VERSION_LITERAL)) return false;
    boolean r;
    r = stringLiteral(b, l + 1);
    if (!r) r = numberLiteral(b, l + 1);
    if (!r) r = consumeToken(b, VERSION_LITERAL);
    return r;
  }

  /* ********************************************************** */
  // maintainer_command ::= MAINTAINER something
  public static boolean maintainerCommand(PsiBuilder b, int l) {
    // MAINTAINER takes one or more free-form tokens through something; pinned on the keyword.
    if (!recursion_guard_(b, l, "maintainerCommand")) return false;
    if (!nextTokenIs(b, MAINTAINER)) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_, MAINTAINER_COMMAND, null);
    r = consumeToken(b, MAINTAINER);
    p = r; // pin = 1
    r = r && something(b, l + 1);
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  /* ********************************************************** */
  // IDENTIFIER | variableRef
  static boolean name(PsiBuilder b, int l) {
    // A plain IDENTIFIER or a variable reference starting with DOLLAR; simpleName adds no node,
    // while variableRef builds one of the two reference node types.
    if (!recursion_guard_(b, l, "name")) return false;
    if (!nextTokenIs(b, "", DOLLAR, IDENTIFIER)) return false;
    boolean r;
    r = simpleName(b, l + 1);
    if (!r) r = variableRef(b, l + 1);
    return r;
  }

  /* ********************************************************** */
  // nameChainPiece (<<notSkippedSpace>> (nameChainSeparator <<notSkippedSpace>>)? nameChainPiece)*
  public static boolean nameChain(PsiBuilder b, int l) {
    // Builds one NAME_CHAIN from pieces joined through notSkippedSpace checks, with an optional
    // DOT or '-' between pieces. When my, '-' and app arrive as separate tokens, the pieces my and
    // app are joined through the '-' separator into a single chain.
    if (!recursion_guard_(b, l, "nameChain")) return false;
    if (!nextTokenIs(b, "<name chain>", DOLLAR, FLOATING_POINT_LITERAL, IDENTIFIER, INTEGER_LITERAL, VERSION_LITERAL)) return false;
    boolean r;
    Marker m = enter_section_(b, l, _NONE_, NAME_CHAIN, "<name chain>");
    r = nameChainPiece(b, l + 1);
    r = r && nameChain_1(b, l + 1);
    exit_section_(b, l, m, r, false, null);
    return r;
  }

  // (<<notSkippedSpace>> (nameChainSeparator <<notSkippedSpace>>)? nameChainPiece)*
  private static boolean nameChain_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "nameChain_1")) return false;
    while (true) {
      int c = current_position_(b);
      if (!nameChain_1_0(b, l + 1)) break;
      if (!empty_element_parsed_guard_(b, "nameChain_1", c)) break;
    }
    return true;
  }

  // <<notSkippedSpace>> (nameChainSeparator <<notSkippedSpace>>)? nameChainPiece
  private static boolean nameChain_1_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "nameChain_1_0")) return false;
    boolean r;
    Marker m = enter_section_(b);
    // notSkippedSpace is checked before the separator and again after it, so a gap on either side
    // of a separator ends the chain.
    r = notSkippedSpace(b, l + 1);
    r = r && nameChain_1_0_1(b, l + 1);
    r = r && nameChainPiece(b, l + 1);
    exit_section_(b, m, null, r);
    return r;
  }

  // (nameChainSeparator <<notSkippedSpace>>)?
  private static boolean nameChain_1_0_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "nameChain_1_0_1")) return false;
    // The separator is optional, so two pieces can also be joined directly; the wrapper ignores
    // the result.
    nameChain_1_0_1_0(b, l + 1);
    return true;
  }

  // nameChainSeparator <<notSkippedSpace>>
  private static boolean nameChain_1_0_1_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "nameChain_1_0_1_0")) return false;
    boolean r;
    Marker m = enter_section_(b);
    r = nameChainSeparator(b, l + 1);
    r = r && notSkippedSpace(b, l + 1);
    exit_section_(b, m, null, r);
    return r;
  }

  /* ********************************************************** */
  // name | numberLiteral | VERSION_LITERAL
  static boolean nameChainPiece(PsiBuilder b, int l) {
    // A name, a number or a VERSION_LITERAL, so numeric pieces can sit in a chain next to names.
    if (!recursion_guard_(b, l, "nameChainPiece")) return false;
    if (!nextTokenIs(b, "", DOLLAR, FLOATING_POINT_LITERAL, IDENTIFIER, INTEGER_LITERAL, VERSION_LITERAL)) return false;
    boolean r;
    r = name(b, l + 1);
    if (!r) r = numberLiteral(b, l + 1);
    if (!r) r = consumeToken(b, VERSION_LITERAL);
    return r;
  }

  /* ********************************************************** */
  // DOT | '-'
  static boolean nameChainSeparator(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "nameChainSeparator")) return false;
    boolean r;
    // DOT is matched by type, '-' by its text.
    r = consumeToken(b, DOT);
    if (!r) r = consumeToken(b, "-");
    return r;
  }

  /* ********************************************************** */
  // INTEGER_LITERAL | FLOATING_POINT_LITERAL
  static boolean numberLiteral(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "numberLiteral")) return false;
    if (!nextTokenIs(b, "", FLOATING_POINT_LITERAL, INTEGER_LITERAL)) return false;
    boolean r;
    // Integer before floating point; the two token types do not overlap, so the order does not
    // affect the result.
    r = consumeToken(b, INTEGER_LITERAL);
    if (!r) r = consumeToken(b, FLOATING_POINT_LITERAL);
    return r;
  }

  /* ********************************************************** */
  // onbuild_command ::= ONBUILD command
  public static boolean onbuildCommand(PsiBuilder b, int l) {
    // ONBUILD wraps another full command, reusing command and its recovery; since onbuildCommand
    // is itself one of command's alternatives, nested ONBUILD lines parse too, with depth tracked
    // through l and recursion_guard_.
    if (!recursion_guard_(b, l, "onbuildCommand")) return false;
    if (!nextTokenIs(b, ONBUILD)) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_, ONBUILD_COMMAND, null);
    r = consumeToken(b, ONBUILD);
    p = r; // pin = 1
    r = r && command(b, l + 1);
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  /* ********************************************************** */
  // expose_command |
  //                                user_command |
  //                                maintainer_command |
  //                                stopsignal_command
  static boolean oneParameterGroup(PsiBuilder b, int l) {
    // Dispatches on EXPOSE, USER, MAINTAINER or STOPSIGNAL; each of these takes free-form tokens
    // after its keyword.
    if (!recursion_guard_(b, l, "oneParameterGroup")) return false;
    if (!nextTokenIs(b, "", EXPOSE, MAINTAINER, STOPSIGNAL, USER)) return false;
    boolean r;
    r = exposeCommand(b, l + 1);
    if (!r) r = userCommand(b, l + 1);
    if (!r) r = maintainerCommand(b, l + 1);
    if (!r) r = stopSignalCommand(b, l + 1);
    return r;
  }

  /* ********************************************************** */
  // COMPOSITE_OPERATOR | SIMPLE_OPERATOR
  static boolean operator(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "operator")) return false;
    // Only COMPOSITE_OPERATOR and SIMPLE_OPERATOR qualify; the pre-check rejects everything else.
    if (!nextTokenIs(b, "", COMPOSITE_OPERATOR, SIMPLE_OPERATOR)) return false;
    boolean r;
    r = consumeToken(b, COMPOSITE_OPERATOR);
    if (!r) r = consumeToken(b, SIMPLE_OPERATOR);
    return r;
  }

  /* ********************************************************** */
  // LBRACKET (STRING_LITERAL (COMMA STRING_LITERAL)*)? RBRACKET
  public static boolean parametersInJsonForm(PsiBuilder b, int l) {
    // An array of string literals pinned on LBRACKET. The element list is optional, so [] matches,
    // and ["sh", "-c"] yields two stringLiteral children between the brackets.
    if (!recursion_guard_(b, l, "parametersInJsonForm")) return false;
    if (!nextTokenIs(b, LBRACKET)) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_, PARAMETERS_IN_JSON_FORM, null);
    r = consumeToken(b, LBRACKET);
    p = r; // pin = 1
    r = r && report_error_(b, parametersInJsonForm_1(b, l + 1));
    // p && consumeToken(RBRACKET) && r tries the bracket before looking at r, so a missing ] is
    // still reported when the list already went wrong.
    r = p && consumeToken(b, RBRACKET) && r;
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  // (STRING_LITERAL (COMMA STRING_LITERAL)*)?
  private static boolean parametersInJsonForm_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "parametersInJsonForm_1")) return false;
    parametersInJsonForm_1_0(b, l + 1);
    return true;
  }

  // STRING_LITERAL (COMMA STRING_LITERAL)*
  private static boolean parametersInJsonForm_1_0(PsiBuilder b, int l) {
    // Pinned on the first string; further COMMA string pairs are optional, and each pair is pinned
    // on its COMMA, so a trailing comma counts as a pass, with an error for the missing string.
    if (!recursion_guard_(b, l, "parametersInJsonForm_1_0")) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_);
    r = stringLiteral(b, l + 1);
    p = r; // pin = 1
    r = r && parametersInJsonForm_1_0_1(b, l + 1);
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  // (COMMA STRING_LITERAL)*
  private static boolean parametersInJsonForm_1_0_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "parametersInJsonForm_1_0_1")) return false;
    while (true) {
      int c = current_position_(b);
      if (!parametersInJsonForm_1_0_1_0(b, l + 1)) break;
      if (!empty_element_parsed_guard_(b, "parametersInJsonForm_1_0_1", c)) break;
    }
    return true;
  }

  // COMMA STRING_LITERAL
  private static boolean parametersInJsonForm_1_0_1_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "parametersInJsonForm_1_0_1_0")) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_);
    r = consumeToken(b, COMMA);
    p = r; // pin = 1
    r = r && stringLiteral(b, l + 1);
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  /* ********************************************************** */
  // LPAREN |RPAREN | LBRACKET | RBRACKET
  static boolean parens(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "parens")) return false;
    // Any of the four round or square brackets, with no pairing between them.
    if (!nextTokenIs(b, "", LBRACKET, LPAREN, RBRACKET, RPAREN)) return false;
    boolean r;
    r = consumeToken(b, LPAREN);
    if (!r) r = consumeToken(b, RPAREN);
    if (!r) r = consumeToken(b, LBRACKET);
    if (!r) r = consumeToken(b, RBRACKET);
    return r;
  }

  /* ********************************************************** */
  // name | literal | '/' | '-' | ':' | DOT | '?' | '*' | ASSIGN | '%' | '@' | '~'
  public static boolean pathSegment(PsiBuilder b, int l) {
    // Builds one PATH_SEGMENT from a name, a literal, one of several symbols matched by text, or a
    // DOT or ASSIGN token. There is no pre-check, so the section is opened before the alternatives
    // run and closed as a failure when none matches.
    if (!recursion_guard_(b, l, "pathSegment")) return false;
    boolean r;
    Marker m = enter_section_(b, l, _NONE_, PATH_SEGMENT, "<path segment>");
    r = name(b, l + 1);
    if (!r) r = literal(b, l + 1);
    if (!r) r = consumeToken(b, "/");
    if (!r) r = consumeToken(b, "-");
    if (!r) r = consumeToken(b, ":");
    if (!r) r = consumeToken(b, DOT);
    if (!r) r = consumeToken(b, "?");
    if (!r) r = consumeToken(b, "*");
    // ASSIGN is among the accepted segments, so a path argument such as key=value stays inside one
    // FILE_OR_URL.
    if (!r) r = consumeToken(b, ASSIGN);
    if (!r) r = consumeToken(b, "%");
    if (!r) r = consumeToken(b, "@");
    if (!r) r = consumeToken(b, "~");
    exit_section_(b, l, m, r, false, null);
    return r;
  }

  /* ********************************************************** */
  // (almostAnything | LCURLY | ASSIGN)*
  static boolean postProcessingArg(PsiBuilder b, int l) {
    // Zero or more tokens of the post-processing argument; RCURLY is the one brace it does not
    // accept, so the loop stops at the } that variableRefFull needs next.
    if (!recursion_guard_(b, l, "postProcessingArg")) return false;
    while (true) {
      int c = current_position_(b);
      if (!postProcessingArg_0(b, l + 1)) break;
      if (!empty_element_parsed_guard_(b, "postProcessingArg", c)) break;
    }
    return true;
  }

  // almostAnything | LCURLY | ASSIGN
  private static boolean postProcessingArg_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "postProcessingArg_0")) return false;
    boolean r;
    r = almostAnything(b, l + 1);
    if (!r) r = consumeToken(b, LCURLY);
    if (!r) r = consumeToken(b, ASSIGN);
    return r;
  }

  /* ********************************************************** */
  // COMMA | DOT | OTHER_PUNCT
  static boolean punctuation(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "punctuation")) return false;
    // COMMA, DOT or OTHER_PUNCT; DOT also appears as a name-chain separator and a path segment.
    if (!nextTokenIs(b, "", COMMA, DOT, OTHER_PUNCT)) return false;
    boolean r;
    r = consumeToken(b, COMMA);
    if (!r) r = consumeToken(b, DOT);
    if (!r) r = consumeToken(b, OTHER_PUNCT);
    return r;
  }

  /* ********************************************************** */
  // '-' '-' IDENTIFIER ('=' regularValue)?
  public static boolean regularOption(PsiBuilder b, int l) {
    // Matches --name or --name=value. Pinned on the first '-', so once any '-' is consumed the
    // rule succeeds, reporting errors for a missing second '-' or name, while the remaining parts
    // are still attempted in order.
    if (!recursion_guard_(b, l, "regularOption")) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_, REGULAR_OPTION, "<regular option>");
    r = consumeToken(b, "-");
    p = r; // pin = 1
    r = r && report_error_(b, consumeToken(b, "-"));
    r = p && report_error_(b, consumeToken(b, IDENTIFIER)) && r;
    // The value part is optional and its wrapper returns true, so it never makes the option fail.
    r = p && regularOption_3(b, l + 1) && r;
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  // ('=' regularValue)?
  private static boolean regularOption_3(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "regularOption_3")) return false;
    regularOption_3_0(b, l + 1);
    return true;
  }

  // '=' regularValue
  private static boolean regularOption_3_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "regularOption_3_0")) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_);
    // Takes the ASSIGN token type and then a regularValue; pinned, so --opt= with no value still
    // counts as consumed, with an error.
    r = consumeToken(b, ASSIGN);
    p = r; // pin = 1
    r = r && regularValue(b, l + 1);
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  /* ********************************************************** */
  // anyButAssign (<<notSkippedSpace>> anyButAssign)*
  public static boolean regularValue(PsiBuilder b, int l) {
    // A REGULAR_VALUE is one anyButAssign token plus further ones, each taken only after
    // notSkippedSpace succeeds. Since anyButAssign excludes ASSIGN, a value stops at the next =:
    // for --a=b=c the value is b and =c is left to the caller.
    if (!recursion_guard_(b, l, "regularValue")) return false;
    if (!nextTokenIs(b, "<regular value>", COMMA, COMPOSITE_OPERATOR, DOLLAR, DOT, FLOATING_POINT_LITERAL, IDENTIFIER, INTEGER_LITERAL, LBRACKET, LCURLY, LPAREN, OTHER_PUNCT, QUOTE, RBRACKET, RCURLY, RPAREN, SIMPLE_OPERATOR, VERSION_LITERAL)) return false;
    boolean r;
    Marker m = enter_section_(b, l, _NONE_, REGULAR_VALUE, "<regular value>");
    r = anyButAssign(b, l + 1);
    r = r && regularValue_1(b, l + 1);
    exit_section_(b, l, m, r, false, null);
    return r;
  }

  // (<<notSkippedSpace>> anyButAssign)*
  private static boolean regularValue_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "regularValue_1")) return false;
    while (true) {
      int c = current_position_(b);
      if (!regularValue_1_0(b, l + 1)) break;
      if (!empty_element_parsed_guard_(b, "regularValue_1", c)) break;
    }
    return true;
  }

  // <<notSkippedSpace>> anyButAssign
  private static boolean regularValue_1_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "regularValue_1_0")) return false;
    boolean r;
    Marker m = enter_section_(b);
    // Each extra piece needs notSkippedSpace first; when it fails the pass fails and the value
    // ends there.
    r = notSkippedSpace(b, l + 1);
    r = r && anyButAssign(b, l + 1);
    exit_section_(b, m, null, r);
    return r;
  }

  /* ********************************************************** */
  // command*
  static boolean root(PsiBuilder b, int l) {
    // Parses commands until one fails or a pass consumes nothing; past the guard it returns true,
    // leaving whatever is left to the section closed in parseLight.
    if (!recursion_guard_(b, l, "root")) return false;
    while (true) {
      int c = current_position_(b);
      if (!command(b, l + 1)) break;
      if (!empty_element_parsed_guard_(b, "root", c)) break;
    }
    return true;
  }

  /* ********************************************************** */
  // runCommand ::=      RUN (heredoc | parameters_in_json_form | something)
  public static boolean runCommand(PsiBuilder b, int l) {
    // RUN accepts a heredoc, an array, or free-form tokens, tried in that order; pinned on the
    // keyword.
    if (!recursion_guard_(b, l, "runCommand")) return false;
    if (!nextTokenIs(b, RUN)) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_, RUN_COMMAND, null);
    r = consumeToken(b, RUN);
    p = r; // pin = 1
    r = r && runCommand_1(b, l + 1);
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  // heredoc |
  //                                      parameters_in_json_form |
  //                                      something
  private static boolean runCommand_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "runCommand_1")) return false;
    boolean r;
    // The heredoc starts only on HEREDOC_MARKER_TAG, which neither later alternative accepts; the
    // array form must precede something, which also starts on LBRACKET.
    r = heredoc(b, l + 1);
    if (!r) r = parametersInJsonForm(b, l + 1);
    if (!r) r = something(b, l + 1);
    return r;
  }

  /* ********************************************************** */
  // shell_command ::= SHELL  parameters_in_json_form
  public static boolean shellCommand(PsiBuilder b, int l) {
    // SHELL accepts only the array form; SHELL sh still yields a SHELL_COMMAND after the pin, with
    // an error where the array should be.
    if (!recursion_guard_(b, l, "shellCommand")) return false;
    if (!nextTokenIs(b, SHELL)) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_, SHELL_COMMAND, null);
    r = consumeToken(b, SHELL);
    p = r; // pin = 1
    r = r && parametersInJsonForm(b, l + 1);
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  /* ********************************************************** */
  // IDENTIFIER
  static boolean simpleName(PsiBuilder b, int l) {
    // A single IDENTIFIER, with no node and no recursion guard of its own.
    return consumeToken(b, IDENTIFIER);
  }

  /* ********************************************************** */
  // (ASSIGN | anyButAssign)+
  static boolean something(PsiBuilder b, int l) {
    // One or more tokens from anyButAssign or ASSIGN. It ends at the first token outside that set,
    // such as the keyword of the next instruction, which none of the value rules accept.
    if (!recursion_guard_(b, l, "something")) return false;
    if (!nextTokenIs(b, "", ASSIGN, COMMA, COMPOSITE_OPERATOR, DOLLAR, DOT, FLOATING_POINT_LITERAL, IDENTIFIER, INTEGER_LITERAL, LBRACKET, LCURLY, LPAREN, OTHER_PUNCT, QUOTE, RBRACKET, RCURLY, RPAREN, SIMPLE_OPERATOR, VERSION_LITERAL)) return false;
    boolean r;
    Marker m = enter_section_(b);
    r = something_0(b, l + 1);
    while (r) {
      int c = current_position_(b);
      if (!something_0(b, l + 1)) break;
      if (!empty_element_parsed_guard_(b, "something", c)) break;
    }
    exit_section_(b, m, null, r);
    return r;
  }

  // ASSIGN | anyButAssign
  private static boolean something_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "something_0")) return false;
    boolean r;
    r = consumeToken(b, ASSIGN);
    if (!r) r = anyButAssign(b, l + 1);
    return r;
  }

  /* ********************************************************** */
  // STOPSIGNAL   something
  public static boolean stopSignalCommand(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "stopSignalCommand")) return false;
    if (!nextTokenIs(b, STOPSIGNAL)) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_, STOP_SIGNAL_COMMAND, null);
    r = consumeToken(b, STOPSIGNAL);
    p = r; // pin = 1
    r = r && something(b, l + 1);
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  /* ********************************************************** */
  // QUOTE (STRING_PART|variableRef)* QUOTE?
  public static boolean stringLiteral(PsiBuilder b, int l) {
    // QUOTE, any mix of STRING_PART tokens and variable references, then an optional closing
    // QUOTE, so an unterminated string still closes as a STRING_LITERAL.
    if (!recursion_guard_(b, l, "stringLiteral")) return false;
    if (!nextTokenIs(b, QUOTE)) return false;
    boolean r;
    Marker m = enter_section_(b);
    r = consumeToken(b, QUOTE);
    r = r && stringLiteral_1(b, l + 1);
    r = r && stringLiteral_2(b, l + 1);
    exit_section_(b, m, STRING_LITERAL, r);
    return r;
  }

  // (STRING_PART|variableRef)*
  private static boolean stringLiteral_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "stringLiteral_1")) return false;
    while (true) {
      int c = current_position_(b);
      if (!stringLiteral_1_0(b, l + 1)) break;
      if (!empty_element_parsed_guard_(b, "stringLiteral_1", c)) break;
    }
    return true;
  }

  // STRING_PART|variableRef
  private static boolean stringLiteral_1_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "stringLiteral_1_0")) return false;
    boolean r;
    r = consumeToken(b, STRING_PART);
    // A DOLLAR inside the quotes starts a variable reference, so a quoted string can hold ${NAME}
    // as its own node among the text parts.
    if (!r) r = variableRef(b, l + 1);
    return r;
  }

  // QUOTE?
  private static boolean stringLiteral_2(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "stringLiteral_2")) return false;
    consumeToken(b, QUOTE);
    return true;
  }

  /* ********************************************************** */
  // USER   something
  public static boolean userCommand(PsiBuilder b, int l) {
    // USER takes one or more free-form tokens through something; pinned on the keyword.
    if (!recursion_guard_(b, l, "userCommand")) return false;
    if (!nextTokenIs(b, USER)) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_, USER_COMMAND, null);
    r = consumeToken(b, USER);
    p = r; // pin = 1
    r = r && something(b, l + 1);
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  /* ********************************************************** */
  // variableRefFull | variableRefSimple
  static boolean variableRef(PsiBuilder b, int l) {
    // The braced form is tried before the bare one because both start with DOLLAR: for ${HOME}
    // variableRefFull matches, while for $HOME it fails at the missing LCURLY and
    // variableRefSimple takes DOLLAR and HOME.
    if (!recursion_guard_(b, l, "variableRef")) return false;
    if (!nextTokenIs(b, DOLLAR)) return false;
    boolean r;
    r = variableRefFull(b, l + 1);
    if (!r) r = variableRefSimple(b, l + 1);
    return r;
  }

  /* ********************************************************** */
  // DOLLAR LCURLY (INTEGER_LITERAL | IDENTIFIER)? variableRefPostProcessing? RCURLY
  public static boolean variableRefFull(PsiBuilder b, int l) {
    // Needs DOLLAR LCURLY and a closing RCURLY; the name, which may be an INTEGER_LITERAL as in
    // ${1}, and the post-processing part are both optional, so ${} also matches. No pin: any
    // missing required piece fails the whole reference.
    if (!recursion_guard_(b, l, "variableRefFull")) return false;
    if (!nextTokenIs(b, DOLLAR)) return false;
    boolean r;
    Marker m = enter_section_(b);
    r = consumeTokens(b, 0, DOLLAR, LCURLY);
    r = r && variableRefFull_2(b, l + 1);
    r = r && variableRefFull_3(b, l + 1);
    r = r && consumeToken(b, RCURLY);
    exit_section_(b, m, VARIABLE_REF_FULL, r);
    return r;
  }

  // (INTEGER_LITERAL | IDENTIFIER)?
  private static boolean variableRefFull_2(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "variableRefFull_2")) return false;
    variableRefFull_2_0(b, l + 1);
    return true;
  }

  // INTEGER_LITERAL | IDENTIFIER
  private static boolean variableRefFull_2_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "variableRefFull_2_0")) return false;
    boolean r;
    r = consumeToken(b, INTEGER_LITERAL);
    if (!r) r = consumeToken(b, IDENTIFIER);
    return r;
  }

  // variableRefPostProcessing?
  private static boolean variableRefFull_3(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "variableRefFull_3")) return false;
    variableRefPostProcessing(b, l + 1);
    return true;
  }

  /* ********************************************************** */
  // (operator|punctuation) postProcessingArg
  public static boolean variableRefPostProcessing(PsiBuilder b, int l) {
    // Begins with one operator or punctuation token after the name, then takes the rest through
    // postProcessingArg, which past its guard always succeeds, so a single operator alone is
    // enough.
    if (!recursion_guard_(b, l, "variableRefPostProcessing")) return false;
    if (!nextTokenIs(b, "<variable ref post processing>", COMMA, COMPOSITE_OPERATOR, DOT, OTHER_PUNCT, SIMPLE_OPERATOR)) return false;
    boolean r;
    Marker m = enter_section_(b, l, _NONE_, VARIABLE_REF_POST_PROCESSING, "<variable ref post processing>");
    r = variableRefPostProcessing_0(b, l + 1);
    r = r && postProcessingArg(b, l + 1);
    exit_section_(b, l, m, r, false, null);
    return r;
  }

  // operator|punctuation
  private static boolean variableRefPostProcessing_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "variableRefPostProcessing_0")) return false;
    boolean r;
    r = operator(b, l + 1);
    if (!r) r = punctuation(b, l + 1);
    return r;
  }

  /* ********************************************************** */
  // DOLLAR (IDENTIFIER)?
  public static boolean variableRefSimple(PsiBuilder b, int l) {
    // A lone DOLLAR is enough to form a VARIABLE_REF_SIMPLE; the IDENTIFIER after it is optional.
    if (!recursion_guard_(b, l, "variableRefSimple")) return false;
    if (!nextTokenIs(b, DOLLAR)) return false;
    boolean r;
    Marker m = enter_section_(b);
    r = consumeToken(b, DOLLAR);
    r = r && variableRefSimple_1(b, l + 1);
    exit_section_(b, m, VARIABLE_REF_SIMPLE, r);
    return r;
  }

  // (IDENTIFIER)?
  private static boolean variableRefSimple_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "variableRefSimple_1")) return false;
    consumeToken(b, IDENTIFIER);
    return true;
  }

  /* ********************************************************** */
  // VOLUME   (parameters_in_json_form | (file_or_url file_or_url*) )
  public static boolean volumeCommand(PsiBuilder b, int l) {
    // VOLUME with either an array or one or more paths; pinned on the keyword.
    if (!recursion_guard_(b, l, "volumeCommand")) return false;
    if (!nextTokenIs(b, VOLUME)) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_, VOLUME_COMMAND, null);
    r = consumeToken(b, VOLUME);
    p = r; // pin = 1
    r = r && volumeCommand_1(b, l + 1);
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  // parameters_in_json_form | (file_or_url file_or_url*)
  private static boolean volumeCommand_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "volumeCommand_1")) return false;
    boolean r;
    Marker m = enter_section_(b);
    // The array form is tried first, so a leading [ commits to it through its pin.
    r = parametersInJsonForm(b, l + 1);
    if (!r) r = volumeCommand_1_1(b, l + 1);
    exit_section_(b, m, null, r);
    return r;
  }

  // file_or_url file_or_url*
  private static boolean volumeCommand_1_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "volumeCommand_1_1")) return false;
    boolean r;
    Marker m = enter_section_(b);
    r = fileOrUrl(b, l + 1);
    while (r) {
      int c = current_position_(b);
      if (!fileOrUrl(b, l + 1)) break;
      if (!empty_element_parsed_guard_(b, "volumeCommand_1_1", c)) break;
    }
    exit_section_(b, m, null, r);
    return r;
  }

  /* ********************************************************** */
  // WORKDIR  file_or_url+
  public static boolean workdirCommand(PsiBuilder b, int l) {
    // WORKDIR with one or more paths; pinned on the keyword, so a bare WORKDIR yields a
    // WORKDIR_COMMAND with an error.
    if (!recursion_guard_(b, l, "workdirCommand")) return false;
    if (!nextTokenIs(b, WORKDIR)) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_, WORKDIR_COMMAND, null);
    r = consumeToken(b, WORKDIR);
    p = r; // pin = 1
    r = r && workdirCommand_1(b, l + 1);
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  // file_or_url+
  private static boolean workdirCommand_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "workdirCommand_1")) return false;
    boolean r;
    Marker m = enter_section_(b);
    r = fileOrUrl(b, l + 1);
    while (r) {
      int c = current_position_(b);
      if (!fileOrUrl(b, l + 1)) break;
      if (!empty_element_parsed_guard_(b, "workdirCommand_1", c)) break;
    }
    exit_section_(b, m, null, r);
    return r;
  }

}
