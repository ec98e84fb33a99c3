// Stand-in for the IDE platform's TokenSet: a set of element types.
package com.intellij.psi.tree;

import com.intellij.psi.TokenType;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TokenSet {
  public static final TokenSet EMPTY = new TokenSet(new IElementType[0]);
  public static final TokenSet WHITE_SPACE = new TokenSet(new IElementType[]{TokenType.WHITE_SPACE});

  private final IElementType[] myTypes;
  private final Set<IElementType> mySet;

  private TokenSet(IElementType[] types) {
    mySet = new LinkedHashSet<>(Arrays.asList(types));
    myTypes = mySet.toArray(new IElementType[0]);
  }

  public static @NotNull TokenSet create(IElementType @NotNull ... types) {
    return new TokenSet(types);
  }

  public boolean contains(@Nullable IElementType type) {
    return type != null && mySet.contains(type);
  }

  /**
   * This gives a fresh copy in the order the types were first passed, while the platform returns
   * one cached array ordered by type index.
   */
  public IElementType @NotNull [] getTypes() {
    return myTypes.clone();
  }

  @Override
  public String toString() {
    return Arrays.toString(myTypes);
  }
}
