// Stand-in for the IDE platform's DeploymentSourceType: a kind of deployment source, registered on an extension point.
package com.intellij.remoteServer.configuration.deployment;

import com.intellij.openapi.extensions.ExtensionPointName;

public abstract class DeploymentSourceType<S extends DeploymentSource> {
  public static final ExtensionPointName<DeploymentSourceType<?>> EP_NAME =
    ExtensionPointName.create("com.intellij.remoteServer.deploymentSource.type");

  private final String myId;

  protected DeploymentSourceType(String id) { myId = id; }

  public final String getId() { return myId; }

  protected static <T extends DeploymentSourceType<?>> T findExtension(Class<T> instanceOf) {
    return EP_NAME.findExtension(instanceOf);
  }

  @Override
  public String toString() { return myId; }
}
