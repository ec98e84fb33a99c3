// Stand-in for the IDE platform's TargetBasedSdks: checks whether an SDK lives on a run target of a given type.
package com.intellij.execution.target

import com.intellij.openapi.projectRoots.Sdk

object TargetBasedSdks {
  @JvmStatic
  fun isBasedOnTargetType(sdk: Sdk, typeId: String): Boolean =
    (sdk.sdkAdditionalData as? TargetBasedSdkAdditionalData)?.targetEnvironmentConfiguration?.typeId == typeId
}
