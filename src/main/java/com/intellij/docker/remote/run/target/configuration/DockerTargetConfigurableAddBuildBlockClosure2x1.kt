/*
 * Function object that returns a ContextFolderField's valueToApply, for any place expecting a
 * (field) -> String? function.
 */
package com.intellij.docker.remote.run.target.configuration

import com.intellij.docker.deployment.ui.DockerFileAndContextFolderUI

internal object DockerTargetConfigurableAddBuildBlockClosure2x1 : (DockerFileAndContextFolderUI.ContextFolderField) -> String? {
  override fun invoke(field: DockerFileAndContextFolderUI.ContextFolderField) = field.valueToApply
}
