// Stand-in for the IDE platform's BaseTargetEnvironmentRequest: a TargetEnvironmentRequest keeping its volumes and ports in sets.
package com.intellij.execution.target

abstract class BaseTargetEnvironmentRequest @JvmOverloads constructor(
  override val uploadVolumes: MutableSet<TargetEnvironment.UploadRoot> = LinkedHashSet(),
  override val downloadVolumes: MutableSet<TargetEnvironment.DownloadRoot> = LinkedHashSet(),
  override val targetPortBindings: MutableSet<TargetEnvironment.TargetPortBinding> = LinkedHashSet(),
  override val localPortBindings: MutableSet<TargetEnvironment.LocalPortBinding> = LinkedHashSet(),
) : TargetEnvironmentRequest {
  override var projectPathOnTarget: String = ""
}
