// Stand-in for the IDE platform's LookupElementBuilder: a lookup element with its presentation parts.
package com.intellij.codeInsight.lookup;

import javax.swing.Icon;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Without equals and hashCode, two builders match only as the same object, while the platform
 * builder compares lookup string, object and presentation.
 */
public final class LookupElementBuilder extends LookupElement {
  private final String myLookupString;
  private final Object myObject;
  private String myTypeText;
  private boolean myTypeGrayed;
  private Icon myIcon;

  private LookupElementBuilder(@NotNull String lookupString, @NotNull Object object) {
    myLookupString = lookupString;
    myObject = object;
  }

  public static @NotNull LookupElementBuilder create(@NotNull String lookupString) {
    return new LookupElementBuilder(lookupString, lookupString);
  }

  public static @NotNull LookupElementBuilder create(@NotNull Object lookupObject) {
    return new LookupElementBuilder(lookupObject.toString(), lookupObject);
  }

  public static @NotNull LookupElementBuilder create(@NotNull Object lookupObject, @NotNull String lookupString) {
    return new LookupElementBuilder(lookupString, lookupObject);
  }

  private LookupElementBuilder copy() {
    LookupElementBuilder copy = new LookupElementBuilder(myLookupString, myObject);
    copy.myTypeText = myTypeText;
    copy.myTypeGrayed = myTypeGrayed;
    copy.myIcon = myIcon;
    return copy;
  }

  public @NotNull LookupElementBuilder withTypeText(@Nullable String typeText) {
    return withTypeText(typeText, false);
  }

  public @NotNull LookupElementBuilder withTypeText(@Nullable String typeText, boolean grayed) {
    LookupElementBuilder copy = copy();
    copy.myTypeText = typeText;
    copy.myTypeGrayed = grayed;
    return copy;
  }

  public @NotNull LookupElementBuilder withIcon(@Nullable Icon icon) {
    LookupElementBuilder copy = copy();
    copy.myIcon = icon;
    return copy;
  }

  @Override
  public @NotNull String getLookupString() {
    return myLookupString;
  }

  @Override
  public @NotNull Object getObject() {
    return myObject;
  }

  public @Nullable String getTypeText() {
    return myTypeText;
  }

  public @Nullable Icon getIcon() {
    return myIcon;
  }
}
