// Stand-in for the IDE platform's Language: a named language, registered by id on creation.
package com.intellij.lang;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class Language {
  private static final Map<String, Language> ourRegistry = new ConcurrentHashMap<>();
  private final String myId;

  protected Language(@NotNull String id) {
    myId = id;
    // A duplicate id silently keeps the first language here; the platform's constructor throws on
    // a second language with the same id.
    ourRegistry.putIfAbsent(id, this);
  }

  public @NotNull String getID() {
    return myId;
  }

  public @NotNull String getDisplayName() {
    return myId;
  }

  public static @Nullable Language findLanguageByID(@Nullable String id) {
    return id == null ? null : ourRegistry.get(id);
  }

  @Override
  public String toString() {
    return "Language: " + myId;
  }
}
