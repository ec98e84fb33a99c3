// Stand-in for the YAML plug-in's parser: builds the YAML PSI tree from the ranges of SnakeYAML's composed nodes.
package org.jetbrains.yaml.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.impl.source.tree.PsiCommentImpl;
import com.intellij.psi.impl.source.tree.PsiWhiteSpaceImpl;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.yaml.YAMLLanguage;
import org.jetbrains.yaml.YAMLTokenTypes;
import org.jetbrains.yaml.psi.YAMLDocument;
import org.jetbrains.yaml.psi.YAMLKeyValue;
import org.jetbrains.yaml.psi.YAMLMapping;
import org.jetbrains.yaml.psi.YAMLPsiElement;
import org.jetbrains.yaml.psi.YAMLScalar;
import org.jetbrains.yaml.psi.YAMLValue;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.ScalarNode;
import org.yaml.snakeyaml.nodes.SequenceNode;

public final class YAMLTreeBuilder {
  public static final IFileElementType FILE = new IFileElementType("YAML_FILE", YAMLLanguage.INSTANCE);
  public static final IElementType DOCUMENT = new IElementType("Document", YAMLLanguage.INSTANCE);
  public static final IElementType MAPPING = new IElementType("Mapping", YAMLLanguage.INSTANCE);
  public static final IElementType KEY_VALUE_PAIR = new IElementType("Key value pair", YAMLLanguage.INSTANCE);
  public static final IElementType SCALAR = new IElementType("Scalar", YAMLLanguage.INSTANCE);
  public static final IElementType SEQUENCE = new IElementType("Sequence", YAMLLanguage.INSTANCE);

  public static @NotNull PsiElement createPsi(@NotNull ASTNode node) {
    IElementType type = node.getElementType();
    if (type == DOCUMENT) return new YAMLDocument(node);
    if (type == MAPPING) return new YAMLMapping(node);
    if (type == KEY_VALUE_PAIR) return new YAMLKeyValue(node);
    if (type == SCALAR) return new YAMLScalar(node);
    // Sequences become plain YAMLValue elements with no element per item, unlike the plug-in's
    // sequence and item types; each "-" stays a marker leaf between the item values.
    if (type == SEQUENCE) return new YAMLValue(node);
    return new YAMLPsiElement(node);
  }

  private static final class Spec {
    final IElementType type;
    final int start;
    final int end;
    final IElementType leafType;
    final List<Spec> children = new ArrayList<>();

    Spec(IElementType type, int start, int end, IElementType leafType) {
      this.type = type;
      this.start = start;
      this.end = Math.max(start, end);
      this.leafType = leafType;
    }
  }

  public static @NotNull ASTNode build(@NotNull CharSequence chars) {
    String text = chars.toString();
    List<Node> roots = new ArrayList<>();
    try {
      LoaderOptions options = new LoaderOptions();
      options.setAllowDuplicateKeys(true);
      options.setCodePointLimit(Integer.MAX_VALUE);
      Iterator<Node> documents = new Yaml(options).composeAll(new StringReader(text)).iterator();
      while (documents.hasNext()) roots.add(documents.next());
    }
    catch (RuntimeException ignored) {
    }
    YAMLTreeBuilder builder = new YAMLTreeBuilder(text);
    Spec file = new Spec(FILE, 0, text.length(), null);
    // If SnakeYAML fails before composing any document, the whole text becomes one document of
    // whitespace, comment and text leaves with no mappings or scalars, where the plug-in's parser
    // would still build them; documents composed before a failure are kept.
    if (roots.isEmpty()) {
      file.children.add(new Spec(DOCUMENT, 0, text.length(), null));
    }
    for (int i = 0; i < roots.size(); i++) {
      int start = i == 0 ? 0 : builder.documentStart(roots.get(i));
      int end = i + 1 < roots.size() ? builder.documentStart(roots.get(i + 1)) : text.length();
      Spec document = new Spec(DOCUMENT, start, end, null);
      Spec value = builder.value(roots.get(i), new IdentityHashMap<>());
      if (value != null) document.children.add(value);
      file.children.add(document);
    }
    CompositeElement root = new CompositeElement(FILE);
    builder.fill(root, file);
    return root;
  }

  private final String myText;
  private final boolean myAscii;

  private YAMLTreeBuilder(String text) {
    myText = text;
    myAscii = text.length() == text.codePointCount(0, text.length());
  }

  private int offset(int codePointIndex) {
    if (myAscii) return Math.min(codePointIndex, myText.length());
    try {
      return myText.offsetByCodePoints(0, codePointIndex);
    }
    catch (IndexOutOfBoundsException e) {
      return myText.length();
    }
  }

  private int start(Node node) {
    return offset(node.getStartMark().getIndex());
  }

  private int end(Node node) {
    int end = offset(node.getEndMark().getIndex());
    int start = start(node);
    while (end > start && Character.isWhitespace(myText.charAt(end - 1))) end--;
    return end;
  }

  private int documentStart(Node root) {
    int start = start(root);
    int marker = myText.lastIndexOf("---", start);
    return marker >= 0 && (marker == 0 || myText.charAt(marker - 1) == '\n') ? marker : start;
  }

  private Spec value(Node node, Map<Node, Boolean> path) {
    // SnakeYAML hands an alias back as its anchored node, so an alias gets no element of its own,
    // unlike the plug-in's alias element, and its text ends up among the gap leaves; a node
    // already on the path gives null, which stops recursive aliases.
    if (path.containsKey(node)) return null;
    path.put(node, true);
    try {
      int start = start(node);
      int end = end(node);
      if (node instanceof ScalarNode) {
        if (end <= start) return null;
        Spec scalar = new Spec(SCALAR, start, end, null);
        DumperOptions.ScalarStyle style = ((ScalarNode)node).getScalarStyle();
        IElementType leaf = style == DumperOptions.ScalarStyle.DOUBLE_QUOTED ? YAMLTokenTypes.SCALAR_DSTRING
                            : style == DumperOptions.ScalarStyle.SINGLE_QUOTED ? YAMLTokenTypes.SCALAR_STRING
                            : YAMLTokenTypes.TEXT;
        // Block scalars also get the plain TEXT leaf, whereas the plug-in gives them their own
        // token types.
        scalar.children.add(new Spec(null, start, end, leaf));
        return scalar;
      }
      if (node instanceof MappingNode) {
        Spec mapping = new Spec(MAPPING, start, end, null);
        for (NodeTuple tuple : ((MappingNode)node).getValue()) {
          Node keyNode = tuple.getKeyNode();
          int keyStart = start(keyNode);
          int keyEnd = end(keyNode);
          Spec value = value(tuple.getValueNode(), path);
          int pairEnd = value != null ? value.end : colonEnd(keyEnd);
          Spec pair = new Spec(KEY_VALUE_PAIR, keyStart, pairEnd, null);
          if (keyNode instanceof ScalarNode) pair.children.add(new Spec(null, keyStart, keyEnd, YAMLTokenTypes.SCALAR_KEY));
          else {
            Spec key = value(keyNode, path);
            if (key != null) pair.children.add(key);
          }
          if (value != null) pair.children.add(value);
          mapping.children.add(pair);
        }
        return mapping;
      }
      if (node instanceof SequenceNode) {
        Spec sequence = new Spec(SEQUENCE, start, end, null);
        for (Node item : ((SequenceNode)node).getValue()) {
          Spec value = value(item, path);
          if (value != null) sequence.children.add(value);
        }
        return sequence;
      }
      return null;
    }
    finally {
      path.remove(node);
    }
  }

  private int colonEnd(int keyEnd) {
    int i = keyEnd;
    while (i < myText.length() && (myText.charAt(i) == ' ' || myText.charAt(i) == '\t')) i++;
    return i < myText.length() && myText.charAt(i) == ':' ? i + 1 : keyEnd;
  }

  private void fill(CompositeElement node, Spec spec) {
    int cursor = spec.start;
    for (Spec child : spec.children) {
      if (child.start < cursor || child.end > spec.end) continue;
      addGap(node, cursor, child.start);
      if (child.type == null) {
        node.addChild(new LeafPsiElement(child.leafType, myText.substring(child.start, child.end)));
      }
      else {
        CompositeElement composite = new CompositeElement(child.type);
        composite.setPsiCreator(YAMLTreeBuilder::createPsi);
        fill(composite, child);
        node.addChild(composite);
      }
      cursor = child.end;
    }
    addGap(node, cursor, spec.end);
  }

  private void addGap(CompositeElement node, int from, int to) {
    int i = from;
    while (i < to) {
      char c = myText.charAt(i);
      int j = i + 1;
      if (Character.isWhitespace(c)) {
        while (j < to && Character.isWhitespace(myText.charAt(j))) j++;
        node.addChild(new PsiWhiteSpaceImpl(YAMLTokenTypes.WHITESPACE, myText.substring(i, j)));
      }
      else if (c == '#' && (i == from || Character.isWhitespace(myText.charAt(i - 1)))) {
        while (j < to && myText.charAt(j) != '\n' && myText.charAt(j) != '\r') j++;
        node.addChild(new PsiCommentImpl(YAMLTokenTypes.COMMENT, myText.substring(i, j)));
      }
      else {
        while (j < to && !Character.isWhitespace(myText.charAt(j)) && myText.charAt(j) != ':') j++;
        if (c == ':') j = i + 1;
        String piece = myText.substring(i, j);
        IElementType type = c == ':' ? YAMLTokenTypes.COLON
                            : piece.equals("-") ? YAMLTokenTypes.SEQUENCE_MARKER
                            : piece.equals("---") ? YAMLTokenTypes.DOCUMENT_MARKER
                            : YAMLTokenTypes.TEXT;
        node.addChild(new LeafPsiElement(type, piece));
      }
      i = j;
    }
  }
}
