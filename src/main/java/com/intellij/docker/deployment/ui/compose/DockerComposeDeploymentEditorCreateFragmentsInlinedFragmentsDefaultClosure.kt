package com.intellij.docker.deployment.ui.compose

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.execution.ui.utils.Fragment

import javax.swing.JLabel

object DockerComposeDeploymentEditorCreateFragmentsInlinedFragmentsDefaultClosure :
  (Fragment<DockerDeploymentConfiguration, JLabel>) -> Unit {
  override fun invoke(fragment: Fragment<DockerDeploymentConfiguration, JLabel>) {
    // Fragment is fixed and not shown on the command line
    fragment.isRemovable = false
    // A position of -1 keeps this fragment out of the command line.
    fragment.commandLinePosition = -1
  }
}
