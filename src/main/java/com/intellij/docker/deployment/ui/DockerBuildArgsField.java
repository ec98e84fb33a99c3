/*
 * Gives the inherited variables field its own dialog title and empty-table text for Docker build
 * arguments.
 */
package com.intellij.docker.deployment.ui;

import com.intellij.docker.i18n.DockerBundle;

public class DockerBuildArgsField extends DockerEnvVarFieldWithBrowseButton {
  DockerBuildArgsField() {
    super(DockerBundle.message("DockerBuildSettingsUI.BuildArgsField.dialogTitle"),
          DockerBundle.message("DockerBuildSettingsUI.BuildArgsField.dialogEmptyText"));
  }
}
