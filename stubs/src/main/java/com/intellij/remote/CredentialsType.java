// Stand-in for the IDE platform's CredentialsType: a kind of remote-SDK credentials, known by name.
package com.intellij.remote;

import org.jetbrains.annotations.NotNull;

public abstract class CredentialsType<T> {
  private final String myName;
  private final String myPrefix;

  protected CredentialsType(@NotNull String name, @NotNull String prefix) {
    myName = name;
    myPrefix = prefix;
  }

  public @NotNull String getName() {
    return myName;
  }

  public @NotNull String getPrefix() {
    return myPrefix;
  }
}
