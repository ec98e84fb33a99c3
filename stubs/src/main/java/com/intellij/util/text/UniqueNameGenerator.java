// Stand-in for the IDE platform's UniqueNameGenerator: the given name, or the first of name2, name3, ... that is free.
package com.intellij.util.text;

import org.jetbrains.annotations.NotNull;

import java.util.Collection;
import java.util.function.Predicate;

/**
 * Tries the name as given, then appends 2, 3 and so on: "run" taken gives "run2" first.
 */
public final class UniqueNameGenerator {
  private UniqueNameGenerator() {
  }

  public static @NotNull String generateUniqueName(@NotNull String defaultName, @NotNull Predicate<? super String> validator) {
    if (validator.test(defaultName)) return defaultName;
    for (int i = 2; ; i++) {
      String candidate = defaultName + i;
      if (validator.test(candidate)) return candidate;
    }
  }

  public static @NotNull String generateUniqueName(@NotNull String defaultName, @NotNull Collection<String> existingNames) {
    return generateUniqueName(defaultName, name -> !existingNames.contains(name));
  }

  public static @NotNull String generateUniqueName(@NotNull String defaultName, @NotNull String prefix, @NotNull String suffix,
                                                   @NotNull Collection<String> existingNames) {
    if (!existingNames.contains(defaultName)) return defaultName;
    String base = prefix + defaultName + suffix;
    return generateUniqueName(base, existingNames);
  }
}
