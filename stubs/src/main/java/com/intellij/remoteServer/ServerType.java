// Stand-in for the IDE platform's ServerType: a kind of remote server, registered on an extension point.
package com.intellij.remoteServer;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.remoteServer.configuration.ServerConfiguration;
import com.intellij.remoteServer.configuration.deployment.DeploymentConfigurator;
import com.intellij.remoteServer.configuration.deployment.SingletonDeploymentSourceType;
import com.intellij.remoteServer.runtime.ServerConnector;
import com.intellij.remoteServer.runtime.ServerTaskExecutor;

import javax.swing.Icon;
import java.util.Collections;
import java.util.List;

public abstract class ServerType<C extends ServerConfiguration> {
  public static final ExtensionPointName<ServerType<?>> EP_NAME = ExtensionPointName.create("com.intellij.remoteServer.type");

  private final String myId;

  protected ServerType(String id) { myId = id; }

  public final String getId() { return myId; }

  public abstract String getPresentableName();

  public String getDeploymentConfigurationTypePresentableName() { return getPresentableName() + " Deployment"; }

  public String getDeploymentConfigurationFactoryId() { return getPresentableName(); }

  public abstract Icon getIcon();

  public abstract C createDefaultConfiguration();

  /**
   * Returns null in this stub, while the IDE's ServerType declares this method abstract, so each
   * server type supplies its own form.
   */
  public RemoteServerConfigurable createServerConfigurable(C configuration) { return null; }

  public abstract DeploymentConfigurator<?, C> createDeploymentConfigurator(Project project);

  public List<SingletonDeploymentSourceType> getSingletonDeploymentSourceTypes() { return Collections.emptyList(); }

  public boolean mayHaveProjectSpecificDeploymentSources() { return true; }

  public abstract ServerConnector<?> createConnector(C configuration, ServerTaskExecutor asyncTasksExecutor);

  public String getCustomToolWindowId() { return null; }

  public String getHelpTopic() { return null; }

  public boolean canAutoDetectConfiguration() { return false; }

  @Override
  public String toString() { return myId; }
}
