/*
 * Enumerates the read-write and read-only access modes, each carrying the short code returned by
 * getCode.
 */
package com.intellij.docker.agent.compose.beans;

import org.jetbrains.annotations.NotNull;

public enum AccessMode {
  RW("rw"),
  RO("ro"),
  ;

  private final @NotNull String myCode;

  AccessMode(@NotNull String code) {
    myCode = code;
  }

  public @NotNull String getCode() {
    return myCode;
  }
}
