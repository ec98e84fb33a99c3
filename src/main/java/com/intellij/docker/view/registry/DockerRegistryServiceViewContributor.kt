/*
 * Puts the configured Docker registries into the IDE Services view, in the "Docker" tool window.
 * getViewDescriptor describes the group node with a localized name, an icon and the tool window's
 * id, icon and stripe title. getServices turns each registry from DockerRegistryManager into a
 * root node through DockerRegistryProvider.getRegistryRoot. getServiceDescriptor then lets each
 * root describe itself.
 */
package com.intellij.docker.view.registry

import com.intellij.docker.DockerIcons
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.registry.DockerRegistryManager
import com.intellij.docker.view.registry.node.DockerRegistryRoot
import com.intellij.execution.services.ServiceViewContributor
import com.intellij.execution.services.ServiceViewDescriptor
import com.intellij.execution.services.ServiceViewLazyContributor
import com.intellij.execution.services.ServiceViewToolWindowDescriptor
import com.intellij.execution.services.SimpleServiceViewDescriptor
import com.intellij.openapi.project.Project

import javax.swing.Icon

class DockerRegistryServiceViewContributor : ServiceViewContributor<DockerRegistryRoot>, ServiceViewLazyContributor {
  override fun getViewDescriptor(project: Project): ServiceViewDescriptor {
    val contributorName: String = DockerBundle.message("DockerRegistryServiceViewContributor.contributor.descriptor.name")
    val contributorIcon: Icon = DockerIcons.Docker_toolwin
    return object : SimpleServiceViewDescriptor(contributorName, contributorIcon, "Docker Registries")
      , ServiceViewToolWindowDescriptor {
      /**
       * Places this group in the "Docker" tool window, not a separate one.
       */
      override fun getToolWindowId(): String = "Docker"

      override fun getToolWindowIcon(): Icon = DockerIcons.Docker_toolwin

      override fun getStripeTitle(): String = DockerBundle.message("DockerServiceViewContributor.contributor.descriptor.name")
    }
  }

  override fun getServices(project: Project): List<DockerRegistryRoot> {
    // mapNotNull skips any registry for which getRegistryRoot returns null, so those registries
    // get no node. The list keeps the manager's order, and no registries means an empty group.
    return DockerRegistryManager.getInstance().registries.mapNotNull { registry ->
      DockerRegistryProvider.getRegistryRoot(registry)
    }
  }

  override fun getServiceDescriptor(project: Project, service: DockerRegistryRoot): ServiceViewDescriptor {
    // Each root builds its own descriptor for the project, so this contributor holds no per-node
    // state.
    return service.getNodeViewDescriptor(project)
  }
}
