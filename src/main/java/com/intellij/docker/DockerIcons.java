/*
 * Declares the Docker icons as constants, each loaded once when the class initializes. Each load
 * takes a resource path, a numeric cache key and flags, all handed unchanged to IconManager. Most
 * constants give two paths, an expUI one under icons/expui and a classic one, while DevContainers
 * and Docker_toolwin give only one. Both overloads resolve resources with this class's class
 * loader.
 */
package com.intellij.docker;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class DockerIcons {
   /**
    * Each call site lists the expUI path first, then the classic path, then the cache key and
    * flags.
    */
   public static final @NotNull Icon ContainersList_2 =  load("icons/expui/containersRunning.svg" ,"icons/ContainersList_2.svg", 1832075839, 0);
   /**
    * The grey variant uses the composeProjectStopped expUI image rather than one named after
    * containers.
    */
   public static final @NotNull Icon ContainersList_2_grey =  load("icons/expui/composeProjectStopped.svg" ,"icons/ContainersList_2_grey.svg",
                                                                   -1172600808, 0);
   public static final @NotNull Icon ContainersList_3 =  load("icons/expui/containersList.svg" ,"icons/ContainersList_3.svg", 1821141264, 0);
   /**
    * Only the single-path overload is used here, so this icon has no separate expUI resource.
    */
   public static final @NotNull Icon DevContainers =  load("icons/devContainers.svg", 1845021960, 0);
   /**
    * Docker and DockerFile_1 share the expUI docker.svg and differ only in their classic path;
    * DockerCompose and DockerComposeFile likewise share dockerCompose.svg.
    */
   public static final @NotNull Icon Docker =  load("icons/expui/docker.svg" ,"icons/Docker.svg", -583212712, 0);
   /**
    * Flags is 2 here, as on DockerRegistry, PullImage and PushImage; all other icons pass 0.
    */
   public static final @NotNull Icon Docker_toolwin =  load("icons/Docker_toolwin.svg", 1870608624, 2);
   public static final @NotNull Icon DockerCompose =  load("icons/expui/dockerCompose.svg" ,"icons/DockerCompose.svg", 411810707, 0);
   public static final @NotNull Icon DockerComposeFile =  load("icons/expui/dockerCompose.svg" ,"icons/DockerComposeFile.svg", -1922878879, 0);
   public static final @NotNull Icon DockerComposeScaledService =  load("icons/expui/dockerComposeScaledServiceUp.svg" ,"icons/DockerComposeScaledService.svg", 1927310309, 0);
   public static final @NotNull Icon DockerComposeScaledServiceStopped =  load("icons/expui/dockerComposeScaledServiceStopped.svg" ,"icons/DockerComposeScaledServiceStopped.svg",
                                                                               -379403135, 0);
   public static final @NotNull Icon DockerComposeService =  load("icons/expui/dockerComposeServiceUp.svg" ,"icons/DockerComposeService.svg", -1260589846, 0);
   public static final @NotNull Icon DockerComposeServiceStopped =  load("icons/expui/dockerComposeServiceStopped.svg" ,"icons/DockerComposeServiceStopped.svg",
                                                                         -481689037, 0);
   public static final @NotNull Icon DockerFile_1 =  load("icons/expui/docker.svg" ,"icons/DockerFile_1.svg", 464160339, 0);
   public static final @NotNull Icon DockerRegistry =  load("icons/expui/dockerRegistry.svg" ,"icons/dockerRegistry.svg", 1194772937, 2);
   public static final @NotNull Icon ImagesList_2 =  load("icons/expui/imagesList.svg" ,"icons/ImagesList_2.svg", -194089301, 0);
   public static final @NotNull Icon Network =  load("icons/expui/network.svg" ,"icons/Network.svg", -909673114, 0);
   public static final @NotNull Icon PullImage =  load("icons/expui/pullImage.svg" ,"icons/PullImage.svg", -1521922524, 2);
   public static final @NotNull Icon PushImage =  load("icons/expui/pushImage.svg" ,"icons/PushImage.svg", 453995929, 2);
   public static final @NotNull Icon SingleImage =  load("icons/expui/singleImage.svg" ,"icons/SingleImage.svg", -361567556, 0);
   public static final @NotNull Icon SingleRunningContainer =  load("icons/expui/singleRunningContainer.svg" ,"icons/SingleRunningContainer.svg", -987909311, 0);
   public static final @NotNull Icon SingleStoppedContainer =  load("icons/expui/singleStoppedContainer.svg" ,"icons/SingleStoppedContainer.svg", -858967319, 0);
   public static final @NotNull Icon Volume =  load("icons/expui/volume.svg" ,"icons/Volume.svg", -1820941314, 0);

  /**
   * Single-path form: the one path goes to IconManager with no expUI variant.
   */
  private static @NotNull Icon load(@NotNull String path, int cacheKey, int flags) {
    return IconManager.getInstance().loadRasterizedIcon(path, DockerIcons.class.getClassLoader(), cacheKey, flags);
  }

  /**
   * The parameters are swapped on the way in: call sites give the expUI path first, but the
   * classic path is passed first and the expUI path second, matching loadRasterizedIcon's order.
   */
  private static @NotNull Icon load(@NotNull String expUIPath, @NotNull String path, int cacheKey, int flags) {
    return IconManager.getInstance().loadRasterizedIcon(path, expUIPath, DockerIcons.class.getClassLoader(), cacheKey, flags);
  }

}
