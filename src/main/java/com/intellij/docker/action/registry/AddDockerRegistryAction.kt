/*
 * Opens a settings dialog for a new Docker registry and adds that registry to the manager only
 * when editConfigurable returns true. The entry starts with a fixed default name, which the
 * dialog's init block replaces with a generated unique name.
 */
package com.intellij.docker.action.registry

import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.registry.DockerRegistryConfigurable
import com.intellij.docker.registry.DockerRegistryConfiguration
import com.intellij.docker.registry.DockerRegistryManager
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.DumbAwareAction

class AddDockerRegistryAction : DumbAwareAction() {
  override fun update(e: AnActionEvent) {
    // Action search gets a different label from other places such as menus.
    if (e.place == ActionPlaces.ACTION_SEARCH) {
      e.presentation.setText(DockerBundle.message("action.Docker.AddDockerRegistry.text"))
    }
    else {
      e.presentation.setText(DockerBundle.message("AddDockerRegistryAction.title"))
    }
  }

  /**
   * update only sets text, so it can run on a background thread.
   */
  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  override fun actionPerformed(e: AnActionEvent) {
    val registry = DockerRegistryConfiguration().withName(DockerBundle.message("action.Docker.AddDockerRegistry.text"))
    val configurable = DockerRegistryConfigurable(registry, null, true)
    val modified = ShowSettingsUtil.getInstance().editConfigurable(e.project, configurable) {
      configurable.displayName = DockerRegistryManager.generateUniqueRegistryName()
      configurable.updateName()
    }
    if (modified) {
      val registryManager = DockerRegistryManager.getInstance()
      // The copy into a HashSet makes the check an equality lookup, so a registry that is already
      // listed is not added a second time.
      val registries = HashSet(registryManager.registries)
      if (!registries.contains(registry)) {
        registryManager.addRegistry(registry)
      }
    }
  }
}
