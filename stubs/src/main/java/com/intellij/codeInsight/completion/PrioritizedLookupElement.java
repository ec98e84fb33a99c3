// Stand-in for the IDE platform's PrioritizedLookupElement: a lookup element with a priority.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import java.util.Set;
import org.jetbrains.annotations.NotNull;

/**
 * Only the lookup strings reach the delegate; the platform's version is a decorator that also
 * forwards rendering and insertion.
 */
public final class PrioritizedLookupElement extends LookupElement {
  private final LookupElement myDelegate;
  private final double myPriority;

  private PrioritizedLookupElement(@NotNull LookupElement delegate, double priority) {
    myDelegate = delegate;
    myPriority = priority;
  }

  public static @NotNull LookupElement withPriority(@NotNull LookupElement element, double priority) {
    return new PrioritizedLookupElement(element, priority);
  }

  public @NotNull LookupElement getDelegate() {
    return myDelegate;
  }

  public double getPriority() {
    return myPriority;
  }

  @Override
  public @NotNull String getLookupString() {
    return myDelegate.getLookupString();
  }

  @Override
  public @NotNull Set<String> getAllLookupStrings() {
    return myDelegate.getAllLookupStrings();
  }
}
