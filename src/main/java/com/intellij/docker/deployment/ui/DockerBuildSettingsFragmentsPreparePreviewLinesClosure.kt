/*
 * Maps any string to a one-element array holding just that string.
 */
package com.intellij.docker.deployment.ui

internal object DockerBuildSettingsFragmentsPreparePreviewLinesClosure : (String) -> Array<String> {
  override fun invoke(value: String): Array<String> = arrayOf(value)
}
