/*
 * Configures a label fragment for the run-container group: it cannot be removed, and its
 * commandLinePosition is set to -1.
 */
package com.intellij.docker.deployment.ui

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.execution.ui.utils.Fragment
import javax.swing.JLabel

internal object RunContainerGroupFragmentSetup : (Fragment<DockerDeploymentConfiguration, JLabel>) -> Unit {
  override fun invoke(fragment: Fragment<DockerDeploymentConfiguration, JLabel>) {
    fragment.isRemovable = false
    fragment.commandLinePosition = -1
  }
}
