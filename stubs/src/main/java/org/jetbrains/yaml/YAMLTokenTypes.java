// Stand-in for the YAML plug-in's YAMLTokenTypes: the token types of YAML tree leaves.
package org.jetbrains.yaml;

import com.intellij.psi.tree.IElementType;

/**
 * The plug-in's interface has many more token types, such as indents and braces.
 */
public interface YAMLTokenTypes {
  IElementType SCALAR_KEY = new IElementType("scalar key", YAMLLanguage.INSTANCE);
  IElementType COLON = new IElementType(":", YAMLLanguage.INSTANCE);
  IElementType TEXT = new IElementType("text", YAMLLanguage.INSTANCE);
  IElementType SCALAR_STRING = new IElementType("scalar string", YAMLLanguage.INSTANCE);
  IElementType SCALAR_DSTRING = new IElementType("scalar dstring", YAMLLanguage.INSTANCE);
  IElementType COMMENT = new IElementType("comment", YAMLLanguage.INSTANCE);
  IElementType WHITESPACE = new IElementType("whitespace", YAMLLanguage.INSTANCE);
  IElementType SEQUENCE_MARKER = new IElementType("sequence marker", YAMLLanguage.INSTANCE);
  IElementType DOCUMENT_MARKER = new IElementType("document marker", YAMLLanguage.INSTANCE);
}
