// Stand-in for the IDE platform's LanguageParserDefinitions: the parser definition registered per language.
package com.intellij.lang;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Only explicitly added definitions are found, and adding again replaces the previous one.
 */
public final class LanguageParserDefinitions {
  public static final LanguageParserDefinitions INSTANCE = new LanguageParserDefinitions();
  private final Map<Language, ParserDefinition> myDefinitions = new ConcurrentHashMap<>();

  public @Nullable ParserDefinition forLanguage(@NotNull Language language) {
    return myDefinitions.get(language);
  }

  public void addExplicitExtension(@NotNull Language language, @NotNull ParserDefinition definition) {
    myDefinitions.put(language, definition);
  }
}
