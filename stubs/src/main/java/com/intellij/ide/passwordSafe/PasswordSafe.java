// Stand-in for the IDE platform's PasswordSafe: secrets kept in an in-memory map for the life of the process.
package com.intellij.ide.passwordSafe;

import com.intellij.credentialStore.CredentialAttributes;
import com.intellij.credentialStore.Credentials;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Secrets never reach the system keychain or KeePass file as they do on the platform, and they
 * last only within one run.
 */
public class PasswordSafe {
  private static final PasswordSafe INSTANCE = new PasswordSafe();
  private final ConcurrentHashMap<CredentialAttributes, Credentials> myStore = new ConcurrentHashMap<>();

  public static @NotNull PasswordSafe getInstance() {
    return INSTANCE;
  }

  public @Nullable Credentials get(@NotNull CredentialAttributes attributes) {
    return myStore.get(attributes);
  }

  public void set(@NotNull CredentialAttributes attributes, @Nullable Credentials credentials) {
    if (credentials == null) myStore.remove(attributes);
    else myStore.put(attributes, credentials);
  }

  public @Nullable String getPassword(@NotNull CredentialAttributes attributes) {
    Credentials credentials = get(attributes);
    return credentials == null ? null : credentials.getPasswordAsString();
  }

  public void setPassword(@NotNull CredentialAttributes attributes, @Nullable String password) {
    set(attributes, password == null ? null : new Credentials(attributes.getUserName(), password));
  }
}
