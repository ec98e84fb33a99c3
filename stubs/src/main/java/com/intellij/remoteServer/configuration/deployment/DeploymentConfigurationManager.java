// Stand-in for the IDE platform's DeploymentConfigurationManager: the deployment run configurations of a project.
package com.intellij.remoteServer.configuration.deployment;

import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.openapi.project.Project;
import com.intellij.remoteServer.ServerType;

import java.util.Collections;
import java.util.List;

public class DeploymentConfigurationManager {
  private final Project myProject;

  public DeploymentConfigurationManager(Project project) { myProject = project; }

  public static DeploymentConfigurationManager getInstance(Project project) { return new DeploymentConfigurationManager(project); }

  /**
   * Always empty here, while the IDE lists the project's deployment run configurations.
   */
  public List<RunnerAndConfigurationSettings> getDeploymentConfigurations(ServerType<?> serverType) { return Collections.emptyList(); }
}
