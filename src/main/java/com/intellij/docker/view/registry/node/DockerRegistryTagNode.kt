/*
 * Represents one registry tag as a leaf node in the services view. getNodeViewDescriptor shows the
 * node with the tag label and tag icon, and its content is the node's logs panel. The node lists
 * no children, so getServices is empty and getServiceDescriptor returns only a placeholder
 * descriptor with an empty name. Equality and hashing use configuration, tag and label, so two
 * nodes for the same tag in the same configuration count as one.
 */
package com.intellij.docker.view.registry.node

import com.intellij.docker.agent.registry.model.DockerRegistry
import com.intellij.docker.registry.DockerRegistryConfiguration
import com.intellij.docker.view.details.DockerLogsPanel
import com.intellij.execution.services.ServiceViewContributor
import com.intellij.execution.services.ServiceViewDescriptor
import com.intellij.execution.services.SimpleServiceViewDescriptor
import com.intellij.icons.AllIcons
import com.intellij.ide.projectView.PresentationData
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.NaturalComparator
import javax.swing.JPanel
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Experimental
class DockerRegistryTagNode(
  override val configuration: DockerRegistryConfiguration,
  val tag: DockerRegistry.Tag
) : DockerRegistryNodeBase(),
    ServiceViewContributor<DockerRegistryTagNode>,
    DockerRegistryNodeWithLogging {

  override val label: String = tag.label

  @get:ApiStatus.Internal
  override val panel: DockerLogsPanel by lazy { DockerLogsPanel() }

  /**
   * Natural ordering puts "v2" before "v10", whereas a plain string comparison would put "v10"
   * first.
   */
  override fun compareTo(other: DockerRegistryNodeBase): Int =
    NaturalComparator.INSTANCE.compare(label, other.label)

  override fun getNodeViewDescriptor(project: Project): ServiceViewDescriptor {
    // The presentation is built once per descriptor, so it keeps the label captured when the
    // descriptor was made.
    val presentation = PresentationData(label, null, AllIcons.Nodes.Tag, null)
    return object : DockerRegistryServiceViewDescriptor() {
      override fun getContentComponent(): JPanel = panel.mainPanel

      override fun getPresentation(): PresentationData = presentation
    }
  }

  override fun getServices(project: Project): List<DockerRegistryTagNode> = emptyList()

  override fun getServiceDescriptor(project: Project, service: DockerRegistryTagNode): ServiceViewDescriptor =
    SimpleServiceViewDescriptor("", null)

  override fun getViewDescriptor(project: Project): ServiceViewDescriptor =
    SimpleServiceViewDescriptor("Tag", null)

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is DockerRegistryTagNode) return false

    if (configuration != other.configuration) return false
    if (tag != other.tag) return false
    if (label != other.label) return false

    return true
  }

  override fun hashCode(): Int {
    var result = configuration.hashCode()
    result = 31 * result + tag.hashCode()
    result = 31 * result + label.hashCode()
    return result
  }
}
