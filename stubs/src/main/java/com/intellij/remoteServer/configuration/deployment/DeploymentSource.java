// Stand-in for the IDE platform's DeploymentSource: what a deployment deploys, of a source type.
package com.intellij.remoteServer.configuration.deployment;

import javax.swing.Icon;
import java.io.File;

public interface DeploymentSource {
  DeploymentSourceType<?> getType();

  String getPresentableName();

  default Icon getIcon() { return null; }

  default boolean isValid() { return true; }

  default File getFile() { return null; }

  default String getFilePath() { return null; }
}
