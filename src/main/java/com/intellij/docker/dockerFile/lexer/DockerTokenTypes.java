/*
 * Defines the element types of the Dockerfile language and turns parsed nodes into PSI objects.
 * The constants fall into two groups: composite node types, which Factory.createElement wraps in a
 * class from the parser.impl package, and token types, which it never wraps. Each constant is
 * built once when the interface is initialized and then shared, so a type check is a reference
 * comparison, and that is how createElement picks its branch. A node whose type has no branch,
 * including any token type, ends in an AssertionError rather than a null result.
 */
package com.intellij.docker.dockerFile.lexer;

import com.intellij.docker.dockerFile.parser.impl.DockerFileAddOrCopyCommandImpl;
import com.intellij.docker.dockerFile.parser.impl.DockerFileAnyValueImpl;
import com.intellij.docker.dockerFile.parser.impl.DockerFileArgCommandImpl;
import com.intellij.docker.dockerFile.parser.impl.DockerFileArgDeclarationImpl;
import com.intellij.docker.dockerFile.parser.impl.DockerFileCmdCommandImpl;
import com.intellij.docker.dockerFile.parser.impl.DockerFileEntrypointCommandImpl;
import com.intellij.docker.dockerFile.parser.impl.DockerFileEnvCommandImpl;
import com.intellij.docker.dockerFile.parser.impl.DockerFileEnvRegularDeclarationImpl;
import com.intellij.docker.dockerFile.parser.impl.DockerFileEnvUnstructuredDeclarationImpl;
import com.intellij.docker.dockerFile.parser.impl.DockerFileExposeCommandImpl;
import com.intellij.docker.dockerFile.parser.impl.DockerFileFileOrUrlImpl;
import com.intellij.docker.dockerFile.parser.impl.DockerFileFromCommandImpl;
import com.intellij.docker.dockerFile.parser.impl.DockerFileFromStageDeclarationImpl;
import com.intellij.docker.dockerFile.parser.impl.DockerFileHealthCheckCommandImpl;
import com.intellij.docker.dockerFile.parser.impl.DockerFileHeredocContentBlockImpl;
import com.intellij.docker.dockerFile.parser.impl.DockerFileHeredocImpl;
import com.intellij.docker.dockerFile.parser.impl.DockerFileLabelCommandImpl;
import com.intellij.docker.dockerFile.parser.impl.DockerFileLabelDefImpl;
import com.intellij.docker.dockerFile.parser.impl.DockerFileLabelKeyImpl;
import com.intellij.docker.dockerFile.parser.impl.DockerFileMaintainerCommandImpl;
import com.intellij.docker.dockerFile.parser.impl.DockerFileNameChainImpl;
import com.intellij.docker.dockerFile.parser.impl.DockerFileOnbuildCommandImpl;
import com.intellij.docker.dockerFile.parser.impl.DockerFileParametersInJsonFormImpl;
import com.intellij.docker.dockerFile.parser.impl.DockerFilePathSegmentImpl;
import com.intellij.docker.dockerFile.parser.impl.DockerFileRegularOptionImpl;
import com.intellij.docker.dockerFile.parser.impl.DockerFileRegularValueImpl;
import com.intellij.docker.dockerFile.parser.impl.DockerFileRunCommandImpl;
import com.intellij.docker.dockerFile.parser.impl.DockerFileShellCommandImpl;
import com.intellij.docker.dockerFile.parser.impl.DockerFileStopSignalCommandImpl;
import com.intellij.docker.dockerFile.parser.impl.DockerFileStringLiteralImpl;
import com.intellij.docker.dockerFile.parser.impl.DockerFileUserCommandImpl;
import com.intellij.docker.dockerFile.parser.impl.DockerFileVariableRefFullImpl;
import com.intellij.docker.dockerFile.parser.impl.DockerFileVariableRefPostProcessingImpl;
import com.intellij.docker.dockerFile.parser.impl.DockerFileVariableRefSimpleImpl;
import com.intellij.docker.dockerFile.parser.impl.DockerFileVolumeCommandImpl;
import com.intellij.docker.dockerFile.parser.impl.DockerFileWorkdirCommandImpl;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

/**
 * Interface fields are implicitly public, static and final, so every reference to a constant here,
 * from any class, reaches the same instance; the only behavior inside is the nested Factory class.
 */
public interface DockerTokenTypes {
  /**
   * Constants from here to WORKDIR_COMMAND are the composite node types, listed alphabetically,
   * and each has exactly one branch in Factory.createElement. A composite type added here needs
   * its own branch there, or createElement will throw for nodes of that type. The string argument
   * is only a name and plays no part in the Factory's matching.
   */
  IElementType ADD_OR_COPY_COMMAND = new DockerElementType("ADD_OR_COPY_COMMAND");
  IElementType ANY_VALUE = new DockerElementType("ANY_VALUE");
  IElementType ARG_COMMAND = new DockerElementType("ARG_COMMAND");
  IElementType ARG_DECLARATION = new DockerElementType("ARG_DECLARATION");
  IElementType CMD_COMMAND = new DockerElementType("CMD_COMMAND");
  IElementType ENTRYPOINT_COMMAND = new DockerElementType("ENTRYPOINT_COMMAND");
  IElementType ENV_COMMAND = new DockerElementType("ENV_COMMAND");
  IElementType ENV_REGULAR_DECLARATION = new DockerElementType("ENV_REGULAR_DECLARATION");
  /**
   * ENV_REGULAR_DECLARATION and ENV_UNSTRUCTURED_DECLARATION are separate types with separate
   * implementation classes, so code that handles ENV content has to check for both.
   */
  IElementType ENV_UNSTRUCTURED_DECLARATION = new DockerElementType("ENV_UNSTRUCTURED_DECLARATION");
  IElementType EXPOSE_COMMAND = new DockerElementType("EXPOSE_COMMAND");
  IElementType FILE_OR_URL = new DockerElementType("FILE_OR_URL");
  IElementType FROM_COMMAND = new DockerElementType("FROM_COMMAND");
  IElementType FROM_STAGE_DECLARATION = new DockerElementType("FROM_STAGE_DECLARATION");
  IElementType HEALTH_CHECK_COMMAND = new DockerElementType("HEALTH_CHECK_COMMAND");
  IElementType HEREDOC = new DockerElementType("HEREDOC");
  IElementType HEREDOC_CONTENT_BLOCK = new DockerElementType("HEREDOC_CONTENT_BLOCK");
  IElementType LABEL_COMMAND = new DockerElementType("LABEL_COMMAND");
  IElementType LABEL_DEF = new DockerElementType("LABEL_DEF");
  IElementType LABEL_KEY = new DockerElementType("LABEL_KEY");
  IElementType MAINTAINER_COMMAND = new DockerElementType("MAINTAINER_COMMAND");
  IElementType NAME_CHAIN = new DockerElementType("NAME_CHAIN");
  IElementType ONBUILD_COMMAND = new DockerElementType("ONBUILD_COMMAND");
  IElementType PARAMETERS_IN_JSON_FORM = new DockerElementType("PARAMETERS_IN_JSON_FORM");
  IElementType PATH_SEGMENT = new DockerElementType("PATH_SEGMENT");
  IElementType REGULAR_OPTION = new DockerElementType("REGULAR_OPTION");
  IElementType REGULAR_VALUE = new DockerElementType("REGULAR_VALUE");
  IElementType RUN_COMMAND = new DockerElementType("RUN_COMMAND");
  IElementType SHELL_COMMAND = new DockerElementType("SHELL_COMMAND");
  IElementType STOP_SIGNAL_COMMAND = new DockerElementType("STOP_SIGNAL_COMMAND");
  IElementType STRING_LITERAL = new DockerElementType("STRING_LITERAL");
  IElementType USER_COMMAND = new DockerElementType("USER_COMMAND");
  IElementType VARIABLE_REF_FULL = new DockerElementType("VARIABLE_REF_FULL");
  IElementType VARIABLE_REF_POST_PROCESSING = new DockerElementType("VARIABLE_REF_POST_PROCESSING");
  IElementType VARIABLE_REF_SIMPLE = new DockerElementType("VARIABLE_REF_SIMPLE");
  IElementType VOLUME_COMMAND = new DockerElementType("VOLUME_COMMAND");
  IElementType WORKDIR_COMMAND = new DockerElementType("WORKDIR_COMMAND");
  /**
   * From ADD to the end, the constants are token types with no Factory branch, and passing a node
   * of any of them to createElement throws. The keyword tokens among them, for example RUN, FROM
   * and ONBUILD, are the members of DockerTokenTypeSets.COMMANDS, which is separate from the
   * composite command types above.
   */
  IElementType ADD = new DockerElementType("ADD");
  IElementType ARG = new DockerElementType("ARG");
  /**
   * Punctuation types take the symbol itself as their name, for example "=" for ASSIGN. That name
   * does not affect identity, because types are compared by instance, so two types with equal
   * names would still be different.
   */
  IElementType ASSIGN = new DockerElementType("=");
  IElementType CMD = new DockerElementType("CMD");
  IElementType COMMA = new DockerElementType(",");
  IElementType COMPOSITE_OPERATOR = new DockerElementType("COMPOSITE_OPERATOR");
  IElementType COPY = new DockerElementType("COPY");
  IElementType DOLLAR = new DockerElementType("$");
  IElementType DOT = new DockerElementType(".");
  IElementType ENTRYPOINT = new DockerElementType("ENTRYPOINT");
  IElementType ENV = new DockerElementType("ENV");
  IElementType EXPOSE = new DockerElementType("EXPOSE");
  /**
   * FLOATING_POINT_LITERAL, INTEGER_LITERAL and VERSION_LITERAL are distinct instances, so a check
   * for one of these literal types never matches the other two.
   */
  IElementType FLOATING_POINT_LITERAL = new DockerElementType("FLOATING_POINT_LITERAL");
  IElementType FROM = new DockerElementType("FROM");
  IElementType HEALTHCHECK = new DockerElementType("HEALTHCHECK");
  /**
   * The heredoc tokens HEREDOC_CONTENT, HEREDOC_MARKER_END, HEREDOC_MARKER_START,
   * HEREDOC_MARKER_TAG and HEREDOC_PIPELINE are leaves with no Factory branch. Only the composite
   * HEREDOC and HEREDOC_CONTENT_BLOCK types are wrapped in PSI classes.
   */
  IElementType HEREDOC_CONTENT = new DockerElementType("HEREDOC_CONTENT");
  IElementType HEREDOC_MARKER_END = new DockerElementType("HEREDOC_MARKER_END");
  IElementType HEREDOC_MARKER_START = new DockerElementType("HEREDOC_MARKER_START");
  IElementType HEREDOC_MARKER_TAG = new DockerElementType("HEREDOC_MARKER_TAG");
  IElementType HEREDOC_PIPELINE = new DockerElementType("HEREDOC_PIPELINE");
  IElementType IDENTIFIER = new DockerElementType("IDENTIFIER");
  IElementType INTEGER_LITERAL = new DockerElementType("INTEGER_LITERAL");
  IElementType LABEL = new DockerElementType("LABEL");
  IElementType LBRACKET = new DockerElementType("[");
  IElementType LCURLY = new DockerElementType("{");
  IElementType LPAREN = new DockerElementType("(");
  IElementType MAINTAINER = new DockerElementType("MAINTAINER");
  IElementType ONBUILD = new DockerElementType("ONBUILD");
  IElementType OTHER_PUNCT = new DockerElementType("OTHER_PUNCT");
  /**
   * QUOTE and STRING_PART make up DockerTokenTypeSets.STRING_PARTS; the composite STRING_LITERAL
   * is not in that set, so a set check on a node of that type returns false.
   */
  IElementType QUOTE = new DockerElementType("QUOTE");
  IElementType RBRACKET = new DockerElementType("]");
  IElementType RCURLY = new DockerElementType("}");
  IElementType RPAREN = new DockerElementType(")");
  IElementType RUN = new DockerElementType("RUN");
  IElementType SHELL = new DockerElementType("SHELL");
  IElementType SIMPLE_OPERATOR = new DockerElementType("SIMPLE_OPERATOR");
  IElementType STOPSIGNAL = new DockerElementType("STOPSIGNAL");
  IElementType STRING_PART = new DockerElementType("STRING_PART");
  IElementType USER = new DockerElementType("USER");
  IElementType VERSION_LITERAL = new DockerElementType("VERSION_LITERAL");
  IElementType VOLUME = new DockerElementType("VOLUME");
  IElementType WORKDIR = new DockerElementType("WORKDIR");

  /**
   * A factory class for creating PSI elements from AST nodes.
   *
   * <p>This class provides a method to create the corresponding PSI element for a given
   * AST node based on its element type. If the element type of the node is not recognized,
   * it throws an {@link AssertionError}.</p>
   *
   * <p>Supported element types are the composite element constants declared in this interface.</p>
   *
   * @see com.intellij.docker.dockerFile.parser.impl
   */
  class Factory {

    /**
     * Walks an if/else chain that compares the node's type by reference against each composite
     * constant in declaration order, then returns a new wrapper around the same node, so each call
     * yields a fresh object. For example, a node of type RUN_COMMAND fails every earlier test and
     * returns new DockerFileRunCommandImpl(node). Branch order cannot change which class is
     * chosen, because the constants are distinct instances and at most one test can match. A type
     * near the end, such as WORKDIR_COMMAND, is compared against every earlier constant first.
     */
    public static PsiElement createElement(ASTNode node) {
      // A null node fails here with a NullPointerException before any branch is tried. The type is
      // read once and reused by every comparison below.
      IElementType type = node.getElementType();
      if (type == ADD_OR_COPY_COMMAND) {
        return new DockerFileAddOrCopyCommandImpl(node);
      }
      else if (type == ANY_VALUE) {
        return new DockerFileAnyValueImpl(node);
      }
      else if (type == ARG_COMMAND) {
        return new DockerFileArgCommandImpl(node);
      }
      else if (type == ARG_DECLARATION) {
        return new DockerFileArgDeclarationImpl(node);
      }
      else if (type == CMD_COMMAND) {
        return new DockerFileCmdCommandImpl(node);
      }
      else if (type == ENTRYPOINT_COMMAND) {
        return new DockerFileEntrypointCommandImpl(node);
      }
      else if (type == ENV_COMMAND) {
        return new DockerFileEnvCommandImpl(node);
      }
      else if (type == ENV_REGULAR_DECLARATION) {
        return new DockerFileEnvRegularDeclarationImpl(node);
      }
      else if (type == ENV_UNSTRUCTURED_DECLARATION) {
        return new DockerFileEnvUnstructuredDeclarationImpl(node);
      }
      else if (type == EXPOSE_COMMAND) {
        return new DockerFileExposeCommandImpl(node);
      }
      else if (type == FILE_OR_URL) {
        return new DockerFileFileOrUrlImpl(node);
      }
      else if (type == FROM_COMMAND) {
        return new DockerFileFromCommandImpl(node);
      }
      else if (type == FROM_STAGE_DECLARATION) {
        return new DockerFileFromStageDeclarationImpl(node);
      }
      else if (type == HEALTH_CHECK_COMMAND) {
        return new DockerFileHealthCheckCommandImpl(node);
      }
      else if (type == HEREDOC) {
        // HEREDOC and HEREDOC_CONTENT_BLOCK are separate branches, so nodes of these two types get
        // different PSI classes even though both concern heredocs.
        return new DockerFileHeredocImpl(node);
      }
      else if (type == HEREDOC_CONTENT_BLOCK) {
        return new DockerFileHeredocContentBlockImpl(node);
      }
      else if (type == LABEL_COMMAND) {
        return new DockerFileLabelCommandImpl(node);
      }
      else if (type == LABEL_DEF) {
        return new DockerFileLabelDefImpl(node);
      }
      else if (type == LABEL_KEY) {
        return new DockerFileLabelKeyImpl(node);
      }
      else if (type == MAINTAINER_COMMAND) {
        return new DockerFileMaintainerCommandImpl(node);
      }
      else if (type == NAME_CHAIN) {
        return new DockerFileNameChainImpl(node);
      }
      else if (type == ONBUILD_COMMAND) {
        return new DockerFileOnbuildCommandImpl(node);
      }
      else if (type == PARAMETERS_IN_JSON_FORM) {
        return new DockerFileParametersInJsonFormImpl(node);
      }
      else if (type == PATH_SEGMENT) {
        return new DockerFilePathSegmentImpl(node);
      }
      else if (type == REGULAR_OPTION) {
        return new DockerFileRegularOptionImpl(node);
      }
      else if (type == REGULAR_VALUE) {
        return new DockerFileRegularValueImpl(node);
      }
      else if (type == RUN_COMMAND) {
        return new DockerFileRunCommandImpl(node);
      }
      else if (type == SHELL_COMMAND) {
        return new DockerFileShellCommandImpl(node);
      }
      else if (type == STOP_SIGNAL_COMMAND) {
        return new DockerFileStopSignalCommandImpl(node);
      }
      else if (type == STRING_LITERAL) {
        return new DockerFileStringLiteralImpl(node);
      }
      else if (type == USER_COMMAND) {
        return new DockerFileUserCommandImpl(node);
      }
      else if (type == VARIABLE_REF_FULL) {
        // The three variable reference forms, FULL, POST_PROCESSING and SIMPLE, each map to their
        // own class, so the PSI class of a variable reference shows which of the three node types
        // it came from.
        return new DockerFileVariableRefFullImpl(node);
      }
      else if (type == VARIABLE_REF_POST_PROCESSING) {
        return new DockerFileVariableRefPostProcessingImpl(node);
      }
      else if (type == VARIABLE_REF_SIMPLE) {
        return new DockerFileVariableRefSimpleImpl(node);
      }
      else if (type == VOLUME_COMMAND) {
        return new DockerFileVolumeCommandImpl(node);
      }
      else if (type == WORKDIR_COMMAND) {
        return new DockerFileWorkdirCommandImpl(node);
      }
      // Reached for any type not matched above: every token type declared from ADD onward,
      // DockerTokenTypeSets.SINGLE_LINE_COMMENT, and any composite type added to the interface
      // without a branch. AssertionError is an Error, not an Exception, so a caller's catch
      // (Exception) block does not intercept it.
      throw new AssertionError("Unknown element type: " + type);
    }
  }
}
