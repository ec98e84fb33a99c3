// Stand-in for the IDE platform's DeploymentTask: a source and deployment configuration to deploy in a project.
package com.intellij.remoteServer.runtime.deployment;

import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.project.Project;
import com.intellij.remoteServer.configuration.deployment.DeploymentConfiguration;
import com.intellij.remoteServer.configuration.deployment.DeploymentSource;

public interface DeploymentTask<D extends DeploymentConfiguration> {
  DeploymentSource getSource();

  D getConfiguration();

  Project getProject();

  boolean isDebugMode();

  ExecutionEnvironment getExecutionEnvironment();
}
