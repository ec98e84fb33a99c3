/*
 * Configures a label fragment for a Docker deployment editor: it cannot be removed, and its
 * commandLinePosition is set to -1.
 */
package com.intellij.docker.deployment.ui

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.execution.ui.utils.Fragment
import javax.swing.JLabel

internal object CreateFragmentsFragmentSetup : (Fragment<DockerDeploymentConfiguration, JLabel>) -> Unit {
  override fun invoke(fragment: Fragment<DockerDeploymentConfiguration, JLabel>) {
    fragment.isRemovable = false
    fragment.commandLinePosition = -1
  }
}
