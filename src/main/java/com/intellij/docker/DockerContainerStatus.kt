/*
 * Fixed set of container states for the dashboard; each subclass sets the icon and tooltip text,
 * and the health variants of Up differ only in their description.
 */
package com.intellij.docker

import com.intellij.docker.i18n.DockerBundle
import java.util.function.Supplier
import javax.swing.Icon

/**
 * The state of a container as the dashboard shows it.
 */
sealed class DockerContainerStatus(override val icon: Icon, override val text: Supplier<String>) : DockerStatus {

  /**
   * All Up variants share the running icon and text; only Running has no description.
   */
  sealed class Up(override val description: Supplier<String>? = null)
    : DockerContainerStatus(DockerIcons.SingleRunningContainer, DockerBundle.messagePointer("DockerContainerStatus.running")) {
    class Running : Up()
    class CheckHealthy : Up(DockerBundle.messagePointer("Container.health.status.starting"))
    class Healthy : Up(DockerBundle.messagePointer("Container.health.status.healthy"))
    class Unhealthy : Up(DockerBundle.messagePointer("Container.health.status.unhealthy"))
  }

  /**
   * Paused and Stopped share the same icon and differ only in their text.
   */
  class Paused : DockerContainerStatus(DockerIcons.SingleStoppedContainer, DockerBundle.messagePointer("DockerContainerStatus.paused"))

  class Stopped : DockerContainerStatus(DockerIcons.SingleStoppedContainer, DockerBundle.messagePointer("DockerContainerStatus.stopped"))
}
