// Stand-in for the IDE platform's SdkAdditionalData: extra data attached to an SDK.
package com.intellij.openapi.projectRoots;

public interface SdkAdditionalData {
}
