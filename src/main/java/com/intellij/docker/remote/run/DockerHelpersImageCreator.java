/*
 * Builds a busybox-based Docker image holding helper files and starts a container from it, so
 * other containers can mount its files as a read-only volumes-from source or as a shared volume.
 * getHelpersContainer is the entry point: it derives the image tag and container name from the IDE
 * build string, builds the image if it is absent, reuses a container with the same name, and
 * otherwise creates one using variables from the fillEnv hook. buildHelpersImage writes a
 * temporary Dockerfile, packs it with the directories from getHelpersRoots and builds the image.
 * In unit-test mode or snapshot builds, the first call that finds an existing container deletes
 * that container and its image once.
 */
package com.intellij.docker.remote.run;

import com.intellij.docker.agent.DockerAgentApplication;
import com.intellij.docker.agent.DockerAgentImage;
import com.intellij.docker.agent.settings.DockerVolumesFrom;
import com.intellij.docker.compose.service.commands.SharedVolume;
import com.intellij.docker.remote.DockerProcessUtil;
import com.intellij.docker.remote.run.runtime.DockerAgentBuildImageConfig;
import com.intellij.docker.remote.run.runtime.DockerAgentDeploymentConfigImpl;
import com.intellij.docker.remoteRunRuntime.RemoteDockerApplicationRuntime;
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime;
import com.intellij.openapi.application.ApplicationInfo;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.remoteServer.util.ServerRuntimeException;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public abstract class DockerHelpersImageCreator {
  private static final Logger LOG = Logger.getInstance(DockerHelpersImageCreator.class);
  private final String myImageName;
  private final String myLabel;
  private final String myWorkingDirectory;
  private final String myWorkingDirectoryEnv;
  private final String myServiceName;
  /**
   * Set in the constructor and cleared after the first invalidation, so later calls on this
   * instance reuse the container; read and written only inside the synchronized
   * getHelpersContainer.
   */
  private boolean shouldInvalidateHelpersContainerAndImage;

  public DockerHelpersImageCreator(@NotNull String imageName,
                                   @NotNull String label,
                                   @NotNull String workingDirectory,
                                   @NotNull String workingDirectoryEnv,
                                   @NotNull String serviceName) {
    shouldInvalidateHelpersContainerAndImage = ApplicationManager.getApplication().isUnitTestMode() || ApplicationInfo.getInstance().getBuild().isSnapshot();
    myImageName = imageName;
    myLabel = label;
    myWorkingDirectory = workingDirectory;
    myWorkingDirectoryEnv = workingDirectoryEnv;
    myServiceName = serviceName;
  }

  /**
   * Hook for subclasses to add container environment variables; called on a fresh empty map each
   * time a container is created, and the default adds none.
   */
  protected void fillEnv(@NotNull Map<String, String> env) {
  }

  /**
   * May build the image and create the container as a side effect; returns one entry for that
   * container, always marked read-only.
   */
  public DockerVolumesFrom @NotNull [] getHelpersContainerVolumesFrom(@NotNull RemoteDockerRuntime dockerRuntime) throws IOException, ServerRuntimeException {
    String containerId = getHelpersContainer(dockerRuntime).getContainerId();
    return new DockerVolumesFrom[]{new DockerVolumesFromContainerId(containerId)};
  }

  @NotNull
  public SharedVolume getHelpersContainerSharedVolume(@NotNull RemoteDockerRuntime dockerRuntime) throws IOException, ServerRuntimeException {
    String imageName = getImageName();
    String containerId = getHelpersContainer(dockerRuntime).getContainerId();
    // For service name "svc" and build string "B" the volume is named "svc_B".
    String volumeName = myServiceName + "_" + getBuildVersion();
    return new SharedVolume(imageName, containerId, myWorkingDirectory, myServiceName, volumeName);
  }

  /**
   * Synchronized on the instance, so concurrent callers cannot build the image or create the
   * same-named container twice, and the invalidation flag is checked and cleared as one step.
   */
  @NotNull
  public synchronized RemoteDockerApplicationRuntime getHelpersContainer(@NotNull RemoteDockerRuntime dockerRuntime) throws IOException, ServerRuntimeException {
    // For image name "helpers" and build string "B" this gives image "helpers:B" and container
    // "helpers_B".
    String helpersTag = getBuildVersion();
    String imageName = myImageName + ":" + helpersTag;
    String containerName = myImageName + "_" + helpersTag;

    ensureHelpersImagePresent(dockerRuntime, imageName, helpersTag);

    RemoteDockerApplicationRuntime helpersContainer = dockerRuntime.findContainerByNameOrId(containerName);
    if (helpersContainer != null) {
      if (!shouldInvalidateHelpersContainerAndImage) {
        return helpersContainer;
      }
      // ensureHelpersImagePresent has already run, so after this deletion the only rebuild path
      // left is the buildHelpersImage callback passed below.
      deleteHelpersContainerAndImage(dockerRuntime, helpersContainer, imageName);
      shouldInvalidateHelpersContainerAndImage = false;
    }

    String[] command = getShContainerCommand();
    Map<String, String> env = new HashMap<>();
    fillEnv(env);
    DockerAgentDeploymentConfigImpl config = new DockerAgentDeploymentConfigImpl(imageName, null).withEnvs(env);
    config.withContainerName(containerName).withCommand(command);
    return RemoteDockerApplicationRuntime.createWithImageInitialization(dockerRuntime, config, ()-> buildHelpersImage(dockerRuntime, imageName, helpersTag));
  }

  private static void deleteHelpersContainerAndImage(@NotNull RemoteDockerRuntime dockerRuntime,
                                                     @NotNull RemoteDockerApplicationRuntime helpersContainer,
                                                     @NotNull String helpersImageName) {
    // The container is removed before its image; a failed image deletion is logged at debug level
    // and ignored, so invalidation still goes on to create a new container.
    helpersContainer.removeContainerWithVolumes();
    DockerAgentImage dockerImage = dockerRuntime.findImageByName(helpersImageName);
    if (dockerImage != null) {
      try {
        dockerImage.deleteImage().join();
      }
      catch (RuntimeException e) {
        LOG.debug("Failed to delete helpers image " + helpersImageName + " for its invalidation", e);
      }
    }
  }

  private void ensureHelpersImagePresent(@NotNull RemoteDockerRuntime runtime,
                                         @NotNull String imageName,
                                         @NotNull String tag) throws ServerRuntimeException, IOException {
    DockerAgentApplication helpersImage = runtime.findImageByName(imageName);
    if (helpersImage == null) {
      buildHelpersImage(runtime, imageName, tag);
    }
  }

  @NotNull
  protected abstract List<File> getHelpersRoots() throws IOException;

  private void buildHelpersImage(@NotNull RemoteDockerRuntime dockerRuntime, @NotNull String imageName, @NotNull String helpersVersion)
    throws IOException, ServerRuntimeException {
    // Passing true makes the temporary Dockerfile deleted when the JVM exits.
    File dockerFile = FileUtil.createTempFile(myImageName + "_", ".dockerfile", true);
    List<File> helpersDirs = getHelpersRoots();
    try (PrintWriter printWriter = new PrintWriter(dockerFile, StandardCharsets.UTF_8)) {
      // The build context is the helper roots, which COPY places in the working directory; for
      // variable "H" and directory "/opt/h" the lines read "ENV H /opt/h" and "COPY . ${H}", and
      // VOLUME exposes that directory to other containers.
      printWriter.println("FROM busybox");
      printWriter.println("LABEL " + myLabel + "=" + helpersVersion);
      // The helper label is written with an empty value, as a marker only.
      printWriter.println("LABEL com.jetbrains.docker.helper.image=");
      printWriter.println("ENV " + myWorkingDirectoryEnv + " " + myWorkingDirectory);
      printWriter.println("WORKDIR ${" + myWorkingDirectoryEnv + "}");
      printWriter.println("COPY . ${" + myWorkingDirectoryEnv + "}");
      printWriter.println("VOLUME ${" + myWorkingDirectoryEnv + "}");
    }
    File dockerImageArchive = DockerProcessUtil.buildDockerImageArchive(dockerFile, helpersDirs.toArray(new File[0]));
    DockerAgentBuildImageConfig helpersImageConfig = new DockerAgentBuildImageConfig(imageName, dockerImageArchive, true);
    RemoteDockerApplicationRuntime.create(dockerRuntime, helpersImageConfig);
  }

  public static String @NotNull[] getShContainerCommand() {
    return new String[]{"/bin/sh"};
  }

  @NotNull
  private static String getBuildVersion() {
    // The full build string is the tag, so each IDE build gets its own image, container and volume
    // name; those from older builds are not removed here.
    return ApplicationInfo.getInstance().getBuild().asString();
  }

  @NotNull
  private String getImageName() {
    return myImageName + ":" + getBuildVersion();
  }

  /**
   * Wraps a container id as a volumes-from entry whose isReadOnly always returns true.
   */
  private static class DockerVolumesFromContainerId implements DockerVolumesFrom {
    private final String myContainerId;

    DockerVolumesFromContainerId(String containerId) {
      myContainerId = containerId;
    }

    @Override
    public String getContainerId() {
      return myContainerId;
    }

    @Override
    public boolean isReadOnly() {
      return true;
    }
  }
}
