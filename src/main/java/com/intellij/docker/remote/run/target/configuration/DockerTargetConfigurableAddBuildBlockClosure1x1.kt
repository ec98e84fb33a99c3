/*
 * Function object that returns a DockerDeploymentSourcePathCombo's valueToApply, for any place
 * expecting a (combo) -> String? function.
 */
package com.intellij.docker.remote.run.target.configuration

import com.intellij.docker.deployment.ui.DockerDeploymentSourcePathCombo

internal object DockerTargetConfigurableAddBuildBlockClosure1x1 : (DockerDeploymentSourcePathCombo) -> String? {
  override fun invoke(combo: DockerDeploymentSourcePathCombo) = combo.valueToApply
}
