// Stand-in for the IDE platform's Credentials: a user name and password.
package com.intellij.credentialStore;

import org.jetbrains.annotations.Nullable;

import java.util.Objects;

public final class Credentials {
  private final String myUserName;
  /**
   * Kept as a plain String, unlike the platform, which holds the password as a OneTimeString.
   */
  private final String myPassword;

  public Credentials(@Nullable String userName, @Nullable String password) {
    myUserName = userName;
    myPassword = password;
  }

  public @Nullable String getUserName() {
    return myUserName;
  }

  public @Nullable String getPasswordAsString() {
    return myPassword;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Credentials && Objects.equals(myUserName, ((Credentials)o).myUserName) &&
           Objects.equals(myPassword, ((Credentials)o).myPassword);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myUserName, myPassword);
  }
}
