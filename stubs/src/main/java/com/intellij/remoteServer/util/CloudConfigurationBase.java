// Stand-in for the IDE platform's CloudConfigurationBase: a server configuration with an e-mail and a password kept in memory.
package com.intellij.remoteServer.util;

import com.intellij.credentialStore.CredentialAttributes;
import com.intellij.remoteServer.configuration.ServerConfigurationBase;

public abstract class CloudConfigurationBase<Self extends CloudConfigurationBase<Self>> extends ServerConfigurationBase<Self> {
  private String myEmail;
  private String myPassword;
  private String mySafePassword;

  public String getEmail() { return myEmail; }

  public void setEmail(String email) { myEmail = email; }

  public String getPassword() { return myPassword; }

  public void setPassword(String password) { myPassword = password; }

  public boolean isPasswordSafe() { return true; }

  public String getPasswordSafe() { return mySafePassword; }

  public void setPasswordSafe(String password) { mySafePassword = password; }

  protected String getServiceName() { return null; }

  protected String getCredentialUser() { return getEmail(); }

  /**
   * Always null in this stub; the platform class builds these attributes from the service name and
   * credential user.
   */
  protected CredentialAttributes createCredentialAttributes() { return null; }
}
