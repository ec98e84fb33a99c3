// Stand-in for the IDE platform's DeploymentTaskImpl: the plain DeploymentTask holding its parts.
package com.intellij.remoteServer.impl.runtime.deployment;

import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.project.Project;
import com.intellij.remoteServer.configuration.deployment.DeploymentConfiguration;
import com.intellij.remoteServer.configuration.deployment.DeploymentSource;
import com.intellij.remoteServer.runtime.deployment.DeploymentTask;

public class DeploymentTaskImpl<D extends DeploymentConfiguration> implements DeploymentTask<D> {
  private final DeploymentSource mySource;
  private final D myConfiguration;
  private final Project myProject;
  private final Object myDebugConnector;
  private final ExecutionEnvironment myExecutionEnvironment;

  public DeploymentTaskImpl(DeploymentSource source, D configuration, Project project, Object debugConnector,
                            ExecutionEnvironment executionEnvironment) {
    mySource = source;
    myConfiguration = configuration;
    myProject = project;
    myDebugConnector = debugConnector;
    myExecutionEnvironment = executionEnvironment;
  }

  @Override
  public DeploymentSource getSource() { return mySource; }

  @Override
  public D getConfiguration() { return myConfiguration; }

  @Override
  public Project getProject() { return myProject; }

  @Override
  public boolean isDebugMode() { return myDebugConnector != null; }

  public Object getDebugConnector() { return myDebugConnector; }

  @Override
  public ExecutionEnvironment getExecutionEnvironment() { return myExecutionEnvironment; }
}
