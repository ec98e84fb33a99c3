/*
 * Status of compose nodes in the dashboard: Project and Service share the status and the text
 * handling, and each one picks its own icon from the ComposeServiceStatus.
 */
package com.intellij.docker

import com.intellij.docker.runtimes.ComposeServiceStatus
import com.intellij.icons.AllIcons
import java.util.function.Supplier
import javax.swing.Icon

/**
 * The status of a compose project or service node; the text defaults to the status name.
 */
sealed class DockerComposeStatus(
  val status: ComposeServiceStatus,
  text: Supplier<String>?,
  override val description: Supplier<String>?,
) : DockerStatus {
  /**
   * With no text given, the tooltip shows the status's presentableText, which is read again on
   * every call of the supplier.
   */
  override val text: Supplier<String> = text ?: Supplier { status.presentableText }

  class Project(
    status: ComposeServiceStatus,
    text: Supplier<String>? = null,
    description: Supplier<String>? = null,
  ) : DockerComposeStatus(status, text, description) {
    override val icon: Icon
      get() = when (status) {
        ComposeServiceStatus.ERROR -> AllIcons.General.Error
        // A project without containers gets the same grey icon as a stopped one; every status
        // other than ERROR, STOPPED and WITHOUT_CONTAINERS gets the running icon.
        ComposeServiceStatus.STOPPED, ComposeServiceStatus.WITHOUT_CONTAINERS -> DockerIcons.ContainersList_2_grey
        else -> DockerIcons.ContainersList_2
      }
  }

  class Service(
    status: ComposeServiceStatus,
    val hasManyContainers: Boolean,
    text: Supplier<String>? = null,
    description: Supplier<String>? = null,
  ) : DockerComposeStatus(status, text, description) {
    override val icon: Icon
      get() = when (status) {
        ComposeServiceStatus.ERROR -> AllIcons.General.Error
        // hasManyContainers picks the scaled icon in both the stopped case and the running case.
        ComposeServiceStatus.STOPPED, ComposeServiceStatus.WITHOUT_CONTAINERS ->
          if (hasManyContainers) DockerIcons.DockerComposeScaledServiceStopped else DockerIcons.DockerComposeServiceStopped
        else -> if (hasManyContainers) DockerIcons.DockerComposeScaledService else DockerIcons.DockerComposeService
      }
  }
}
