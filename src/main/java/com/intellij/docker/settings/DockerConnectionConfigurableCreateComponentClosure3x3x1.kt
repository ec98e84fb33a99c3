/*
 * An action that rebuilds the connection editors from scratch. It turns off connection checking,
 * empties both placeholder panels, and clears the configurable's button, editor and in-progress
 * registries. It then invokes the supplied rebuild callback.
 */
package com.intellij.docker.settings

import com.intellij.docker.connection.DockerConnectionConfigurator
import com.intellij.docker.ui.utils.ComplementaryCardPanel
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

import java.util.function.Supplier

import javax.swing.Icon
import javax.swing.JPanel

class DockerConnectionConfigurableCreateComponentClosure3x3x1(
  private val configurable: DockerConnectionConfigurable,
  private val executablesPlaceHolder: JPanel,
  private val mainPlaceHolder: JPanel,
  private val executablesPlaceHolderObject: ComplementaryCardPanel,
  private val configurators: List<DockerConnectionConfigurator>,
  private val configurePlaceHolders: () -> Unit,
  superText: Supplier<String>, superIcon: Icon?) :
  AnAction(superText, superIcon) {
  override fun actionPerformed(e: AnActionEvent) {
    configurable.myCanCheckConnection = false
    executablesPlaceHolder.removeAll()
    mainPlaceHolder.removeAll()
    configurable.myContributedButtons.clear()
    configurable.myContributedEditors.clear()
    configurable.myInProgressConfiguratorsSet.clear()
    // The rebuild runs only after all the clearing, so new radio buttons and editors start from
    // empty panels and maps instead of sitting beside stale entries.
    configurePlaceHolders()
  }
}
