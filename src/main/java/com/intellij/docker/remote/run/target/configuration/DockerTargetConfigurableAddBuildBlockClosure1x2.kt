/*
 * Function object that resets a DockerDeploymentSourcePathCombo's UI from a given, possibly null,
 * string through resetUiFrom.
 */
package com.intellij.docker.remote.run.target.configuration

import com.intellij.docker.deployment.ui.DockerDeploymentSourcePathCombo

internal object DockerTargetConfigurableAddBuildBlockClosure1x2 : (DockerDeploymentSourcePathCombo, String?) -> Unit {
  override fun invoke(combo: DockerDeploymentSourcePathCombo, value: String?) = combo.resetUiFrom(value)
}
