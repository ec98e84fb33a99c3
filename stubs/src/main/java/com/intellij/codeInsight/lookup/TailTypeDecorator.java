// Stand-in for the IDE platform's TailTypeDecorator: a lookup element with what is inserted after it.
package com.intellij.codeInsight.lookup;

import com.intellij.codeInsight.TailType;
import java.util.Set;
import org.jetbrains.annotations.NotNull;

/**
 * getObject is not forwarded and gives this decorator; the platform decorator gives the wrapped
 * element's object.
 */
public final class TailTypeDecorator<T extends LookupElement> extends LookupElement {
  private final T myDelegate;
  private final TailType myTailType;

  private TailTypeDecorator(@NotNull T delegate, @NotNull TailType tailType) {
    myDelegate = delegate;
    myTailType = tailType;
  }

  public static <T extends LookupElement> @NotNull TailTypeDecorator<T> withTail(@NotNull T element, @NotNull TailType type) {
    return new TailTypeDecorator<>(element, type);
  }

  public @NotNull T getDelegate() {
    return myDelegate;
  }

  public @NotNull TailType getTailType() {
    return myTailType;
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
