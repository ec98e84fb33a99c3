/*
 * Finds the running Docker Compose container for a configured service among the containers a
 * remote runtime reports, optionally starting the compose services and searching again. Matching
 * uses container labels: one-off containers and other services are skipped, and the project label
 * is compared with a name taken from the COMPOSE_PROJECT_NAME env or from the first compose
 * configuration file. Candidates are ranked by how the name matched, then by container number. It
 * also builds the environment map for compose use.
 */
package com.intellij.docker.remote;

import com.intellij.docker.agent.DockerAgentContainer;
import com.intellij.docker.agent.util.DockerComposeUtilsKt;
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime;
import com.intellij.execution.ExecutionException;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Couple;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.EnvironmentUtil;

import java.io.FileNotFoundException;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DockerComposeContainerUtil {
  private static final Logger LOG = Logger.getInstance(DockerComposeContainerUtil.class);

  private static final String SERVICE_LABEL = "com.docker.compose.service";
  private static final String PROJECT_LABEL = "com.docker.compose.project";
  private static final String ONEOFF_LABEL = "com.docker.compose.oneoff";
  private static final String NUMBER_LABEL = "com.docker.compose.container-number";
  private static final String COMPOSE_PROJECT_NAME = "COMPOSE_PROJECT_NAME";

  private static final Pattern OLD_STYLE_SANITIZATION = Pattern.compile("[^a-z0-9]");
  private static final Pattern NEW_STYLE_SANITIZATION = Pattern.compile("[^-_a-z0-9]");

  public static @Nullable DockerAgentContainer findContainerByServiceName(@NotNull Project project,
                                                                          @NotNull RemoteDockerRuntime dockerRuntime,
                                                                          @NotNull DockerComposeCredentialsHolder docker,
                                                                          boolean startIfNotRunning) throws FileNotFoundException, ExecutionException {
    DockerAgentContainer container = findContainerByServiceName(dockerRuntime, docker);
    // When nothing matched and starting is allowed, the services are started and the search runs
    // once more; the result can still be null.
    if (startIfNotRunning && container == null) {
      DockerComposeServiceStarter.startServices(project, dockerRuntime, docker);

      container = findContainerByServiceName(dockerRuntime, docker);
    }
    return container;
  }

  public static @Nullable DockerAgentContainer findContainerByServiceName(@NotNull RemoteDockerRuntime dockerRuntime,
                                                                          @NotNull DockerComposeCredentialsHolder docker) {
    Couple<String> projectName = toProjectName(docker);

    DockerAgentContainer selected = null;
    ProjectNameType priority = ProjectNameType.NOT_MATCHING;
    // Containers without a usable number label also get MAX_VALUE, so among equally ranked
    // unnumbered candidates the first one seen is kept.
    int index = Integer.MAX_VALUE;
    // Prefer the best project name match; among equal matches take the lowest container number
    for (DockerAgentContainer container : dockerRuntime.getContainers()) {
      Map<String, String> labels = container.getContainerLabels();
      if (isRunning(container)
          && isFromService(labels, docker.getComposeServiceName())) {
        ProjectNameType newPriority = getProjectNamePriority(labels, projectName);
        if (newPriority != ProjectNameType.NOT_MATCHING) {
          int newIndex = getContainerIndex(labels, Integer.MAX_VALUE);
          // Priority is compared before number: a NEW match numbered 3 beats an OLD match numbered
          // 1, and NEW matches numbered 2 and 1 resolve to 1.
          if (newPriority.isBetterThan(priority) ||
              (newPriority == priority && newIndex < index)) {
            selected = container;
            priority = newPriority;
            index = newIndex;
          }
        }
      }
    }

    if (LOG.isTraceEnabled()) {
      if (selected == null) {
        LOG.trace("Failed to find container with " + (projectName == null ? "empty" : "'" + projectName.first + "' or '" + projectName.second + "'") + " project name");
      }
      else {
        LOG.trace("Container with name '" + selected.getContainerName() + "' was successfully found");
      }
    }
    return selected;
  }

  private static boolean isRunning(@NotNull DockerAgentContainer container) {
    String status = container.getContainer().getStatus();
    // A missing status counts as running; otherwise the status text must begin with "Up".
    return status == null || status.startsWith("Up");
  }

  public static Couple<String> toProjectName(@NotNull DockerComposeCredentialsHolder docker) {
    try {
      Map<String, String> envs = docker.getEnvs().getEnvs();
      if (envs.containsKey(COMPOSE_PROJECT_NAME)) {
        // An explicit project name is used as given, without lowercasing or sanitizing, and has no
        // second form.
        return new Couple<>(envs.get(COMPOSE_PROJECT_NAME), null);
      }
      List<Path> files = DockerComposeUtilsKt.findDockerComposeConfigurationFiles(docker.getComposeFilePaths());
      // Only the first configuration file found names the project, and the name is lowercased
      // before sanitizing.
      String name = !files.isEmpty() ? StringUtil.toLowerCase(DockerComposeUtilsKt.getDockerComposeProjectName(files.get(0))) : null;
      if (StringUtil.isEmpty(name)) {
        // Null here means only containers without a project label can match, as
        // getProjectNamePriority shows.
        return null;
      }

      // first: name sanitized the new way (keeps '-' and '_'), second: the old way
      String oldStyle = OLD_STYLE_SANITIZATION.matcher(name).replaceAll("");
      // For "my_app.v2" the new form is "my_appv2" and the old form is "myappv2".
      String newStyle = NEW_STYLE_SANITIZATION.matcher(name).replaceAll("");
      return new Couple<>(newStyle, oldStyle);
    }
    catch (FileNotFoundException e) {
      // Missing compose files are treated like having no project name rather than failing the
      // search.
      return null;
    }
  }

  private static boolean isFromService(@Nullable Map<String, String> labels, @NotNull String service) {
    return labels != null && !isOneOffContainer(labels) && equalsService(labels, service);
  }

  public static int getContainerIndex(@Nullable Map<String, String> labels, int defaultValue) {
    try {
      if (labels == null || !labels.containsKey(NUMBER_LABEL)) return defaultValue;
      // A label of "3" gives 3; a non-numeric label such as "x" falls through to the default.
      return Integer.parseInt(labels.get(NUMBER_LABEL));
    }
    catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  private static boolean equalsService(@NotNull Map<String, String> labels, @NotNull String service) {
    return StringUtil.equals(labels.get(SERVICE_LABEL), service);
  }

  private static boolean isOneOffContainer(Map<String, String> labels) {
    // Only a value of "true", in any letter case, marks a one-off container; a missing label
    // counts as not one-off.
    return Boolean.parseBoolean(labels.get(ONEOFF_LABEL));
  }

  private static @NotNull ProjectNameType getProjectNamePriority(@NotNull Map<String, String> labels, Couple<String> project) {
    String actualProjectName = labels.get(PROJECT_LABEL);
    if (project == null) {
      // With no derived name, a container is accepted only when it has no project label, and then
      // ranks as OLD.
      return actualProjectName == null ? ProjectNameType.OLD_PROJECT_NAME : ProjectNameType.NOT_MATCHING;
    }

    // The new form is checked first, so a name containing no '-' or '_', whose two forms are
    // equal, ranks NEW.
    if (StringUtil.equals(actualProjectName, project.first)) {
      return ProjectNameType.NEW_PROJECT_NAME;
    }
    if (StringUtil.equals(actualProjectName, project.second)) {
      return ProjectNameType.OLD_PROJECT_NAME;
    }
    return ProjectNameType.NOT_MATCHING;
  }

  public static @NotNull TreeMap<String, String> getEnvs(@NotNull DockerComposeCredentialsHolder docker) {
    // Case-insensitive keys make names differing only in case share one entry; the explicit envs
    // are added last so they override inherited ones.
    TreeMap<String, String> envs = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    if (docker.getEnvs().isPassParentEnvs()) {
      envs.putAll(EnvironmentUtil.getEnvironmentMap());
    }
    envs.putAll(docker.getEnvs().getEnvs());
    return envs;
  }
  
  /**
   * Constants run from worst to best match.
   */
  enum ProjectNameType {
    NOT_MATCHING,
    OLD_PROJECT_NAME,
    NEW_PROJECT_NAME;
    
    public boolean isBetterThan(@NotNull ProjectNameType type) {
      // NOT_MATCHING is beaten by either match, OLD_PROJECT_NAME only by NEW_PROJECT_NAME, and
      // NEW_PROJECT_NAME by nothing.
      return type == NOT_MATCHING ? (this != NOT_MATCHING) : type == OLD_PROJECT_NAME ? (this == NEW_PROJECT_NAME) : false;
    }
  }
}
