// Stand-in for the IDE platform's PrefixMatcher: matches lookup strings against the typed prefix, ignoring case.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import org.jetbrains.annotations.NotNull;

public class PrefixMatcher {
  private final String myPrefix;

  public PrefixMatcher(@NotNull String prefix) {
    myPrefix = prefix;
  }

  public @NotNull String getPrefix() {
    return myPrefix;
  }

  public boolean prefixMatches(@NotNull String name) {
    // Only a plain prefix, ignoring case, matches here, unlike the platform's usual camel-hump
    // matching.
    return name.regionMatches(true, 0, myPrefix, 0, myPrefix.length());
  }

  public boolean prefixMatches(@NotNull LookupElement element) {
    for (String string : element.getAllLookupStrings()) {
      if (prefixMatches(string)) return true;
    }
    return false;
  }

  public @NotNull PrefixMatcher cloneWithPrefix(@NotNull String prefix) {
    return new PrefixMatcher(prefix);
  }
}
