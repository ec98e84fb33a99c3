/*
 * Sets up the environment-variables field with its localized dialog title and empty-list text,
 * adding no behavior of its own.
 */
package com.intellij.docker.deployment.ui;

import com.intellij.docker.i18n.DockerBundle;

public class DockerEnvVarsField extends DockerEnvVarFieldWithBrowseButton {
  DockerEnvVarsField() {
    super(DockerBundle.message("DockerContainerSettingsUI.EnvVarsField.dialogTitle"),
          DockerBundle.message("DockerContainerSettingsUI.EnvVarsField.dialogEmptyText"));
  }
}
