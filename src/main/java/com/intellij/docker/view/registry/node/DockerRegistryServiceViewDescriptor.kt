/*
 * Gives every registry services-view node the same toolbar: a new group holding the one action
 * registered as Docker.RegistryViewToolbar, which subclasses cannot change because the method is
 * final.
 */
package com.intellij.docker.view.registry.node

import com.intellij.execution.services.ServiceViewDescriptor
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DefaultActionGroup

abstract class DockerRegistryServiceViewDescriptor : ServiceViewDescriptor {
  final override fun getToolbarActions(): ActionGroup {
    val group = DefaultActionGroup()
    group.add(ActionManager.getInstance().getAction("Docker.RegistryViewToolbar"))
    return group
  }
}
