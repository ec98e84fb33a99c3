// Stand-in for the IDE platform's RemoteSdkAdditionalData: SDK data for an SDK on a remote host.
package com.intellij.remote;

import com.intellij.openapi.projectRoots.SdkAdditionalData;

public interface RemoteSdkAdditionalData extends SdkAdditionalData, RemoteSdkPropertiesPaths {
}
