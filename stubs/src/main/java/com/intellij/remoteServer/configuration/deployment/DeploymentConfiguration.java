// Stand-in for the IDE platform's DeploymentConfiguration: the settings of one deployment.
package com.intellij.remoteServer.configuration.deployment;

import com.intellij.openapi.project.Project;
import com.intellij.remoteServer.configuration.RemoteServer;

public abstract class DeploymentConfiguration {
  public void checkConfiguration(RemoteServer<?> server, DeploymentSource deploymentSource, Project project) { }
}
