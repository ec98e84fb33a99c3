// Stand-in for the IDE platform's LookupElement: one completion variant.
package com.intellij.codeInsight.lookup;

import java.util.Collections;
import java.util.Set;
import org.jetbrains.annotations.NotNull;

public abstract class LookupElement {
  public abstract @NotNull String getLookupString();

  public @NotNull Set<String> getAllLookupStrings() {
    return Collections.singleton(getLookupString());
  }

  public @NotNull Object getObject() {
    return this;
  }

  @Override
  public String toString() {
    return getLookupString();
  }
}
