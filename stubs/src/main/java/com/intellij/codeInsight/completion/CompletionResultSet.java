// Stand-in for the IDE platform's CompletionResultSet: collects the lookup elements that match its prefix.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import java.util.ArrayList;
import java.util.List;
import org.jetbrains.annotations.NotNull;

public class CompletionResultSet {
  private final PrefixMatcher myPrefixMatcher;
  private final List<LookupElement> myElements;
  /**
   * Nothing here ever sets this flag, so isStopped stays false; in the platform, stopHere stops a
   * result set.
   */
  private boolean myStopped;

  public CompletionResultSet(@NotNull PrefixMatcher prefixMatcher) {
    this(prefixMatcher, new ArrayList<>());
  }

  private CompletionResultSet(@NotNull PrefixMatcher prefixMatcher, @NotNull List<LookupElement> elements) {
    myPrefixMatcher = prefixMatcher;
    myElements = elements;
  }

  public void addElement(@NotNull LookupElement element) {
    if (myPrefixMatcher.prefixMatches(element)) myElements.add(element);
  }

  public @NotNull PrefixMatcher getPrefixMatcher() {
    return myPrefixMatcher;
  }

  public @NotNull CompletionResultSet withPrefixMatcher(@NotNull String prefix) {
    return new CompletionResultSet(myPrefixMatcher.cloneWithPrefix(prefix), myElements);
  }

  public @NotNull CompletionResultSet withPrefixMatcher(@NotNull PrefixMatcher matcher) {
    return new CompletionResultSet(matcher, myElements);
  }

  public boolean isStopped() {
    return myStopped;
  }

  public @NotNull List<LookupElement> getElements() {
    return myElements;
  }

  public @NotNull List<String> getLookupStrings() {
    List<String> result = new ArrayList<>();
    for (LookupElement element : myElements) result.add(element.getLookupString());
    return result;
  }
}
