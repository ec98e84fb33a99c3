// Stand-in for the IDE platform's DeploymentConfigurationBase: base of a deployment configuration with a state.
package com.intellij.remoteServer.configuration.deployment;

public abstract class DeploymentConfigurationBase<Self extends DeploymentConfigurationBase<Self>> extends DeploymentConfiguration {
  @SuppressWarnings("unchecked")
  public Self getState() { return (Self)this; }

  /** Takes over the stored properties of [state]. */
  public void loadState(Self state) {
    com.intellij.util.xmlb.XmlSerializerUtil.copyBean(state, this);
  }
}
