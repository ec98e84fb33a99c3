/*
 * Describes the Docker Compose deployment source. It builds display names and suggested run
 * configuration names from the compose file path and the selected services. Its validation runs
 * compose-specific checks after the shared ones. Force build is switched on or off by storing one
 * CLI option on the configuration.
 */
package com.intellij.docker.deploymentSource;

import com.intellij.docker.DockerDeploymentConfiguration;
import com.intellij.docker.DockerIcons;
import com.intellij.docker.i18n.DockerBundle;
import com.intellij.docker.runtimes.DockerRuntimeBase;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;

import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DockerComposeDeploymentSourceType extends DockerSingletonDeploymentSourceType {

  private static final @NlsSafe String DEFAULT_FILE_NAME = "docker-compose.yml";

  public static DockerComposeDeploymentSourceType getInstance() {
    return findExtension(DockerComposeDeploymentSourceType.class);
  }

  static final String ID = DEFAULT_FILE_NAME;

  private static final String CLI_OPTION_FORCE_BUILD = "--build";

  public DockerComposeDeploymentSourceType() {
    super(DEFAULT_FILE_NAME, DockerBundle.message("DockerComposeDeploymentSourceType.name"), DockerIcons.DockerComposeFile);
  }

  @Override
  public @NotNull @Nls String getPresentableDeploymentName(@NotNull final DockerDeploymentConfiguration configuration,
                                                           final @Nullable DockerRuntimeBase runtime) {
    final String composeFilePath = configuration.getSourceFilePath();
    // String.valueOf turns a null path into the text "null" rather than failing. Splitting on runs
    // of slashes keeps only the first piece, so if lastTwoSegments gives "app/docker-compose.yml"
    // the name uses "app".
    final String[] folderAndFile = lastTwoSegments(String.valueOf(composeFilePath)).split("/+");
    final String s = DockerBundle.message("DockerComposeDeploymentSourceType.deploymentName", folderAndFile[0]);
    return s;
  }

  @Override
  public void checkDeploymentConfiguration(@NotNull Project project, @NotNull final DockerDeploymentConfiguration configuration)
    throws RuntimeConfigurationException {
    // Shared checks run first, and each compose check after them can throw. The first failure
    // stops the rest, so this order decides which error the user sees.
    super.checkDeploymentConfiguration(project, configuration);
    DockerComposeDeploymentValidationKt.checkComposeFile(project, configuration);
    DockerComposeDeploymentValidationKt.checkTimeout(configuration);
    DockerComposeDeploymentValidationKt.checkEnvFile(project, configuration);
    DockerComposeDeploymentValidationKt.checkProjectName(configuration);
  }

  @Override
  public @Nullable String suggestConfigurationName(@NotNull DockerDeploymentConfiguration configuration) {
    final String sourceFilePath = configuration.getSourceFilePath();
    if (StringUtil.isEmptyOrSpaces(sourceFilePath)) {
      return null;
    }
    // Null or blank paths already returned null above. A trailing "/docker-compose.yml" is
    // trimmed, so "web/docker-compose.yml" becomes "web", while a compose file with any other name
    // keeps its name.
    final StringBuilder name = new StringBuilder(StringUtil.trimEnd(lastTwoSegments(sourceFilePath), "/" + DEFAULT_FILE_NAME));

    final List<String> services = configuration.getServices();
    // With no services nothing is added. One service adds a dot and its name, giving "web.db".
    // Several services append the list text, giving "web[db, api]".
    switch (services.size()) {
      case 0:
        break;
      case 1:
        name.append('.').append(services.get(0));
        break;
      default:
        name.append(services);
        break;
    }
    return DockerBundle.message("DockerComposeDeploymentSourceType.suggestRunConfigurationName", name.toString());
  }

  public void applyForceBuild(@NotNull DockerDeploymentConfiguration configuration, boolean forceBuild) {
    // Replaces all run CLI options at once. Turning force build off clears them to null, and
    // turning it on drops any other options stored there.
    configuration.setRunCliOptions(forceBuild ? CLI_OPTION_FORCE_BUILD : null);
  }

  public boolean isForceBuild(@NotNull DockerDeploymentConfiguration configuration) {
    // True only when the stored options are exactly "--build"; the same flag combined with other
    // options counts as off.
    return CLI_OPTION_FORCE_BUILD.equals(configuration.getRunCliOptions());
  }
}
