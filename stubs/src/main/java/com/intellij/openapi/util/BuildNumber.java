// Stand-in for the IDE platform's BuildNumber: a build string such as 243.1234 or SNAPSHOT.
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;

public final class BuildNumber {
  private final String myText;

  private BuildNumber(@NotNull String text) {
    myText = text;
  }

  public static @NotNull BuildNumber fromString(@NotNull String text) {
    return new BuildNumber(text);
  }

  public @NotNull String asString() {
    return myText;
  }

  public boolean isSnapshot() {
    return myText.contains("SNAPSHOT");
  }

  @Override
  public String toString() {
    return myText;
  }
}
