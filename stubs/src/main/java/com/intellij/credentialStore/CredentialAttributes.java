// Stand-in for the IDE platform's CredentialAttributes: the service name and user a stored secret belongs to.
package com.intellij.credentialStore;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Objects;

public final class CredentialAttributes {
  private final String myServiceName;
  private final String myUserName;

  public CredentialAttributes(@NotNull String serviceName, @Nullable String userName) {
    myServiceName = serviceName;
    myUserName = userName;
  }

  public CredentialAttributes(@NotNull String serviceName) {
    this(serviceName, null);
  }

  public @NotNull String getServiceName() {
    return myServiceName;
  }

  public @Nullable String getUserName() {
    return myUserName;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof CredentialAttributes && myServiceName.equals(((CredentialAttributes)o).myServiceName) &&
           Objects.equals(myUserName, ((CredentialAttributes)o).myUserName);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myServiceName, myUserName);
  }
}
