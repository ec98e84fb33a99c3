// Stand-in for the IDE platform's TargetEnvironmentRequest: the volumes and ports asked of a target before it is prepared.
package com.intellij.execution.target

import com.intellij.execution.ExecutionException

interface TargetEnvironmentRequest {
  val targetPlatform: TargetPlatform

  val configuration: TargetEnvironmentConfiguration?

  var projectPathOnTarget: String

  val uploadVolumes: MutableSet<TargetEnvironment.UploadRoot>

  val downloadVolumes: MutableSet<TargetEnvironment.DownloadRoot>

  val targetPortBindings: MutableSet<TargetEnvironment.TargetPortBinding>

  val localPortBindings: MutableSet<TargetEnvironment.LocalPortBinding>

  @Throws(ExecutionException::class)
  fun prepareEnvironment(progressIndicator: TargetProgressIndicator): TargetEnvironment
}
