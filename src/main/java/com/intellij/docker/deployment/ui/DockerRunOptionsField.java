/*
 * Edits the options string for docker run in a deployment configuration. The string is checked by
 * a DockerRunCliValidator against the docker run option model. The raw text is stored and restored
 * unchanged. A parse failure reaches the user as a warning rather than an error.
 */
package com.intellij.docker.deployment.ui;

import com.intellij.docker.DockerDeploymentConfiguration;
import com.intellij.docker.agent.cli.model.DockerCliOptionsModelProvider;
import com.intellij.docker.agent.cli.model.DockerRunCliValidator;
import com.intellij.docker.i18n.DockerBundle;
import com.intellij.execution.configurations.RuntimeConfigurationWarning;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;

import java.io.File;

import org.apache.commons.cli.ParseException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DockerRunOptionsField extends DockerCliOptionsField {

  public DockerRunOptionsField(Project project) {
    super(project, new DockerRunCliValidator(), DockerCliOptionsModelProvider.getDockerRunOptions());
  }

  @Override
  protected void storeRawText(@NotNull DockerDeploymentConfiguration t) {
    // The text is saved exactly as typed; no parsing or normalising happens here.
    t.setRunCliOptions(getText());
  }

  @Override
  public void resetEditorFrom(@NotNull DockerDeploymentConfiguration t) {
    String optionsLine = t.getRunCliOptions();
    setText(optionsLine);
  }

  @Override
  public void clearValue(@NotNull DockerDeploymentConfiguration t) {
    // Null, not an empty string, marks the options as unset.
    t.setRunCliOptions(null);
  }

  @Override
  protected void handleParseException(ParseException e) throws ConfigurationException {
    // RuntimeConfigurationWarning is a ConfigurationException, so the parser's message is shown as
    // a warning.
    throw new RuntimeConfigurationWarning(DockerBundle.message("DockerContainerSettingsUI.DockerRunOptionsField.onParseError", e.getMessage()));
  }

  @NotNull
  @Override
  protected DockerRunCliValidator getValidator() {
    // The cast holds because the constructor passes a DockerRunCliValidator to the superclass.
    return (DockerRunCliValidator) super.getValidator();
  }

  public void setContextFolder(@Nullable File contextFolder) {
    // Forwards the folder, which may be null, to the validator that checks the options.
    getValidator().setContextFolder(contextFolder);
  }
}
