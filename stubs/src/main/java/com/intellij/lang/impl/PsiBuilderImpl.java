// Stand-in for the IDE platform's PsiBuilderImpl: a PsiBuilder over a lexer's tokens whose markers become a tree of AST nodes.
package com.intellij.lang.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiBuilder;
import com.intellij.lexer.Lexer;
import com.intellij.psi.TokenType;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.impl.source.tree.PsiCommentImpl;
import com.intellij.psi.impl.source.tree.PsiErrorElementImpl;
import com.intellij.psi.impl.source.tree.PsiWhiteSpaceImpl;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PsiBuilderImpl implements PsiBuilder {
  private final ParserDefinition myDefinition;
  private final CharSequence myText;
  private final TokenSet myWhitespaces;
  private final TokenSet myComments;
  private final List<IElementType> myTypes = new ArrayList<>();
  private final List<Integer> myStarts = new ArrayList<>();
  private final List<Object> myProduction = new ArrayList<>();
  private int myCurrent;

  public PsiBuilderImpl(@NotNull ParserDefinition definition, @NotNull Lexer lexer, @NotNull CharSequence text) {
    myDefinition = definition;
    myText = text;
    myWhitespaces = definition.getWhitespaceTokens();
    myComments = definition.getCommentTokens();
    lexer.start(text);
    int offset = 0;
    while (lexer.getTokenType() != null && lexer.getTokenStart() < text.length()) {
      if (lexer.getTokenStart() > offset) {
        myTypes.add(TokenType.BAD_CHARACTER);
        myStarts.add(offset);
      }
      myTypes.add(lexer.getTokenType());
      myStarts.add(lexer.getTokenStart());
      offset = lexer.getTokenEnd();
      lexer.advance();
    }
    if (offset < text.length()) {
      myTypes.add(TokenType.BAD_CHARACTER);
      myStarts.add(offset);
    }
    myStarts.add(text.length());
    skipWhitespace();
  }

  private boolean isWhitespaceOrComment(int index) {
    IElementType type = myTypes.get(index);
    return type == TokenType.WHITE_SPACE || myWhitespaces.contains(type) || myComments.contains(type);
  }

  private void skipWhitespace() {
    while (myCurrent < myTypes.size() && isWhitespaceOrComment(myCurrent)) myCurrent++;
  }

  @Override
  public @NotNull CharSequence getOriginalText() {
    return myText;
  }

  @Override
  public void advanceLexer() {
    if (myCurrent < myTypes.size()) myCurrent++;
    skipWhitespace();
  }

  @Override
  public @Nullable IElementType getTokenType() {
    return myCurrent < myTypes.size() ? myTypes.get(myCurrent) : null;
  }

  @Override
  public @Nullable String getTokenText() {
    if (myCurrent >= myTypes.size()) return null;
    return myText.subSequence(myStarts.get(myCurrent), myStarts.get(myCurrent + 1)).toString();
  }

  @Override
  public int getCurrentOffset() {
    return myStarts.get(Math.min(myCurrent, myTypes.size()));
  }

  @Override
  public @NotNull Marker mark() {
    MarkerImpl marker = new MarkerImpl(myCurrent);
    myProduction.add(marker);
    return marker;
  }

  @Override
  public void error(@NotNull String messageText) {
    mark().error(messageText);
  }

  @Override
  public boolean eof() {
    return myCurrent >= myTypes.size();
  }

  /**
   * Ignored here; in the platform, debug mode helps locate unbalanced markers.
   */
  @Override
  public void setDebugMode(boolean dbgMode) {
  }

  @Override
  public @Nullable IElementType lookAhead(int steps) {
    int index = myCurrent;
    for (int i = 0; i < steps && index < myTypes.size(); i++) {
      index++;
      while (index < myTypes.size() && isWhitespaceOrComment(index)) index++;
    }
    return index < myTypes.size() ? myTypes.get(index) : null;
  }

  @Override
  public @Nullable IElementType rawLookup(int steps) {
    int index = myCurrent + steps;
    return index >= 0 && index < myTypes.size() ? myTypes.get(index) : null;
  }

  @Override
  public int rawTokenTypeStart(int steps) {
    int index = Math.max(0, Math.min(myCurrent + steps, myTypes.size()));
    return myStarts.get(index);
  }

  @Override
  public int rawTokenIndex() {
    return myCurrent;
  }

  @Override
  public void rawAdvanceLexer(int steps) {
    myCurrent = Math.max(0, Math.min(myCurrent + steps, myTypes.size()));
    skipWhitespace();
  }

  @Override
  public void remapCurrentToken(@NotNull IElementType type) {
    if (myCurrent < myTypes.size()) myTypes.set(myCurrent, type);
  }

  /**
   * Markers are not checked here: one that is never done is skipped, and composites still open at
   * the end are closed, where the platform reports an unbalanced tree.
   */
  @Override
  public @NotNull ASTNode getTreeBuilt() {
    CompositeElement root = null;
    Deque<CompositeElement> stack = new ArrayDeque<>();
    int position = 0;
    MarkerImpl collapsing = null;
    for (Object item : myProduction) {
      if (item instanceof MarkerImpl) {
        MarkerImpl marker = (MarkerImpl)item;
        if (collapsing != null || marker.myType == null) continue;
        if (stack.isEmpty()) {
          if (root != null) continue;
          root = new CompositeElement(marker.myType);
          marker.myNode = root;
          stack.push(root);
          continue;
        }
        int start = Math.max(position, marker.myStart);
        addLeaves(stack.peek(), position, start);
        position = start;
        if (marker.myCollapse) {
          collapsing = marker;
          continue;
        }
        stack.push(createComposite(marker));
      }
      else {
        MarkerImpl marker = ((DoneEvent)item).myMarker;
        if (collapsing != null) {
          if (marker != collapsing) continue;
          collapsing = null;
          int end = backOff(position, marker.myEnd);
          stack.peek().addChild(new LeafPsiElement(marker.myType, myText.subSequence(myStarts.get(position), myStarts.get(end))));
          position = end;
          continue;
        }
        if (stack.isEmpty()) continue;
        CompositeElement node = stack.peek();
        if (node == root) {
          if (marker.myNode != root) continue;
          addLeaves(root, position, myTypes.size());
          position = myTypes.size();
          stack.pop();
          continue;
        }
        if (marker.myNode != node) continue;
        int end = backOff(position, marker.myEnd);
        addLeaves(node, position, end);
        position = end;
        stack.pop();
        stack.peek().addChild(node);
      }
    }
    // With no done marker a bare file node is returned here, where the platform reports that the
    // parser produced no markers.
    if (root == null) root = new CompositeElement(myDefinition.getFileNodeType());
    while (stack.size() > 1) {
      CompositeElement node = stack.pop();
      stack.peek().addChild(node);
    }
    addLeaves(root, position, myTypes.size());
    return root;
  }

  private CompositeElement createComposite(MarkerImpl marker) {
    CompositeElement node;
    if (marker.myType == TokenType.ERROR_ELEMENT) {
      node = new PsiErrorElementImpl(marker.myErrorMessage == null ? "" : marker.myErrorMessage);
    }
    else {
      node = new CompositeElement(marker.myType);
      node.setPsiCreator(myDefinition::createElement);
    }
    marker.myNode = node;
    return node;
  }

  private int backOff(int position, int end) {
    end = Math.max(position, Math.min(end, myTypes.size()));
    while (end > position && isWhitespaceOrComment(end - 1)) end--;
    return end;
  }

  private void addLeaves(CompositeElement parent, int from, int to) {
    for (int i = from; i < to; i++) {
      IElementType type = myTypes.get(i);
      CharSequence text = myText.subSequence(myStarts.get(i), myStarts.get(i + 1));
      if (type == TokenType.WHITE_SPACE || myWhitespaces.contains(type)) parent.addChild(new PsiWhiteSpaceImpl(type, text));
      else if (myComments.contains(type)) parent.addChild(new PsiCommentImpl(type, text));
      else parent.addChild(new LeafPsiElement(type, text));
    }
  }

  private static final class DoneEvent {
    private final MarkerImpl myMarker;

    private DoneEvent(MarkerImpl marker) {
      myMarker = marker;
    }
  }

  private final class MarkerImpl implements Marker {
    private final int myStart;
    private int myEnd = -1;
    private IElementType myType;
    private String myErrorMessage;
    private boolean myCollapse;
    private CompositeElement myNode;

    private MarkerImpl(int start) {
      myStart = start;
    }

    @Override
    public @NotNull Marker precede() {
      MarkerImpl marker = new MarkerImpl(myStart);
      int index = myProduction.indexOf(this);
      myProduction.add(index < 0 ? myProduction.size() : index, marker);
      return marker;
    }

    @Override
    public void drop() {
      myProduction.remove(this);
    }

    @Override
    public void rollbackTo() {
      int index = myProduction.indexOf(this);
      if (index >= 0) myProduction.subList(index, myProduction.size()).clear();
      myCurrent = myStart;
      skipWhitespace();
    }

    @Override
    public void done(@NotNull IElementType type) {
      myType = type;
      myEnd = myCurrent;
      myProduction.add(new DoneEvent(this));
    }

    @Override
    public void collapse(@NotNull IElementType type) {
      myCollapse = true;
      done(type);
    }

    @Override
    public void doneBefore(@NotNull IElementType type, @NotNull Marker before) {
      MarkerImpl beforeMarker = (MarkerImpl)before;
      myType = type;
      myEnd = beforeMarker.myStart;
      int index = myProduction.indexOf(beforeMarker);
      myProduction.add(index < 0 ? myProduction.size() : index, new DoneEvent(this));
    }

    @Override
    public void doneBefore(@NotNull IElementType type, @NotNull Marker before, @NotNull String errorMessage) {
      MarkerImpl beforeMarker = (MarkerImpl)before;
      doneBefore(type, before);
      int index = myProduction.indexOf(beforeMarker);
      index = index < 0 ? myProduction.size() - 1 : index - 1;
      MarkerImpl error = new MarkerImpl(beforeMarker.myStart);
      error.myType = TokenType.ERROR_ELEMENT;
      error.myErrorMessage = errorMessage;
      error.myEnd = beforeMarker.myStart;
      myProduction.add(index, error);
      myProduction.add(index + 1, new DoneEvent(error));
    }

    @Override
    public void error(@NotNull String message) {
      myErrorMessage = message;
      done(TokenType.ERROR_ELEMENT);
    }

    @Override
    public void errorBefore(@NotNull String message, @NotNull Marker before) {
      myErrorMessage = message;
      doneBefore(TokenType.ERROR_ELEMENT, before);
    }

    @Override
    public @Nullable IElementType getTokenType() {
      return myType;
    }
  }
}
