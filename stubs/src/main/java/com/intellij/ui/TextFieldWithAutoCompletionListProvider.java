// Stand-in for the IDE platform's TextFieldWithAutoCompletionListProvider: supplies the completion items of a text field.
package com.intellij.ui;

import com.intellij.codeInsight.completion.CompletionParameters;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class TextFieldWithAutoCompletionListProvider<T> {
  private final List<T> myVariants = new ArrayList<>();

  protected TextFieldWithAutoCompletionListProvider(@Nullable Collection<T> variants) {
    if (variants != null) myVariants.addAll(variants);
  }

  public void setItems(@Nullable Collection<T> variants) {
    myVariants.clear();
    if (variants != null) myVariants.addAll(variants);
  }

  /**
   * A null prefix gives all items and other prefixes filter by lookup string, unsorted; the
   * platform gives none for null, else all items sorted.
   */
  public @NotNull Collection<T> getItems(String prefix, boolean cached, CompletionParameters parameters) {
    if (prefix == null) return new ArrayList<>(myVariants);
    List<T> result = new ArrayList<>();
    for (T item : myVariants) {
      if (getLookupString(item).startsWith(prefix)) result.add(item);
    }
    return result;
  }

  protected abstract @NotNull String getLookupString(@NotNull T item);
}
