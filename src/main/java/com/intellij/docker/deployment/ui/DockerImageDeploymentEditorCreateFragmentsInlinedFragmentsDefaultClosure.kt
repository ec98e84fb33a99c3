package com.intellij.docker.deployment.ui

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.execution.ui.utils.Fragment
import javax.swing.JLabel

// Default setup for a label fragment: not removable and kept out of the command line.
object DockerImageDeploymentEditorCreateFragmentsInlinedFragmentsDefaultClosure : (Fragment<DockerDeploymentConfiguration, JLabel>) -> Unit {
  override fun invoke(fragment: Fragment<DockerDeploymentConfiguration, JLabel>) {
    fragment.isRemovable = false
    // -1 keeps the fragment out of the command line.
    fragment.commandLinePosition = -1
  }
}
