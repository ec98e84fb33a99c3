/*
 * Stores one Docker registry entry, serialized under the DockerRegistry tag, while the password is
 * kept in the platform password safe. The name and username also feed the service name and
 * credential user supplied to the base class, so changing them can orphan a stored password.
 * getAuthConfig turns these fields into login credentials for the registry.
 */
package com.intellij.docker.registry;

import com.intellij.credentialStore.CredentialAttributes;
import com.intellij.docker.agent.DockerAuthConfig;
import com.intellij.docker.agent.DockerRepoTag;
import com.intellij.ide.passwordSafe.PasswordSafe;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remoteServer.util.CloudConfigurationBase;
import com.intellij.util.xmlb.annotations.Tag;
import com.intellij.util.xmlb.annotations.Transient;

import java.util.Locale;
import java.util.Objects;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Tag("DockerRegistry")
public class DockerRegistryConfiguration extends CloudConfigurationBase<DockerRegistryConfiguration> {

  private @Nls String myName;
  private @NlsSafe String myAddress;
  private @NlsSafe String myUsername;
  private String myRegistryProviderId;

  public @Nls String getName() {
    return myName;
  }

  public void setName(@Nls String name) {
    myName = name;
  }

  public DockerRegistryConfiguration withName(@Nls String name) {
    setName(name);
    return this;
  }

  public String getRegistryProviderId() {
    return myRegistryProviderId;
  }

  public void setRegistryProviderId(String registryProviderId) {
    myRegistryProviderId = registryProviderId;
  }

  public @NlsSafe String getAddress() {
    return myAddress;
  }

  public void setAddress(String address) {
    myAddress = address;
  }

  @Transient
  public void setValuesPack(@Nls String serviceName, String address, String username, String password) {
    // The comparison uses the current fields before they are overwritten, so clearPasswordSafe
    // still removes the entry under the old name and username.
    if (!Objects.equals(serviceName, myName) || !Objects.equals(address, myAddress) || !Objects.equals(username, myUsername)) {
      // since we use some values for password safe, we should clear old password when changing them
      clearPasswordSafe();
    }
    myName = serviceName;
    myAddress = address;
    myUsername = username;
    setPasswordSafe(password);
  }

  public void clearPasswordSafe() {
    CredentialAttributes oldAttributes = createCredentialAttributes();
    // Skipped when no attributes can be built from the current values.
    if (oldAttributes != null) {
      PasswordSafe.getInstance().set(oldAttributes, null);
    }
  }

  public @NlsSafe String getUsername() {
    return myUsername;
  }

  public void setUsername(String username) {
    myUsername = username;
  }

  public DockerAuthConfig getAuthConfig() {
    final String login;
    // Login falls back in order: the username if set; otherwise the name lowercased, trimmed, with
    // whitespace runs turned into underscores, so " My Registry " becomes "my_registry"; otherwise
    // "any".
    if (StringUtil.isEmpty(myUsername)) {
      if (StringUtil.isEmpty(myName)) {
        login = "any";
      } else {
        login = myName.toLowerCase(Locale.ROOT).trim().replaceAll("\\s+", "_");
      }
    } else {
      login = myUsername;
    }
    return new DockerAuthConfig(login, getPasswordSafe(), getEmail(), myAddress);
  }

  @Override
  protected @Nullable String getServiceName() {
    String name = getName();
    // Null for an empty name; otherwise the name behind a fixed prefix.
    return StringUtil.isEmpty(name) ? null : "IntelliJ Platform Docker Registry - " + name;
  }

  @Override
  protected String getCredentialUser() {
    String username = getUsername();
    // Uses the same "any" fallback as getAuthConfig when the username is empty.
    return StringUtil.isEmpty(username) ? "any" : username;
  }

  public boolean mayContainTag(@NotNull DockerRepoTag tag) {
    // Ownership is decided by the tag, matched against this registry's address and username.
    return tag.isOwnedBy(getAddress(), getUsername());
  }
}
