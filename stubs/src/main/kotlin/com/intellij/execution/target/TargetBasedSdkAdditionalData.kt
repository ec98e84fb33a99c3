// Stand-in for the IDE platform's TargetBasedSdkAdditionalData: SDK data naming the run target the SDK lives on.
package com.intellij.execution.target

import com.intellij.openapi.projectRoots.SdkAdditionalData

interface TargetBasedSdkAdditionalData : SdkAdditionalData {
  val targetEnvironmentConfiguration: TargetEnvironmentConfiguration?
}
