// Stand-in for the IDE platform's RemoteSdks: checks an SDK's remote credentials type (no remote SDKs here).
package com.intellij.remote;

import com.intellij.openapi.projectRoots.Sdk;
import org.jetbrains.annotations.NotNull;

public final class RemoteSdks {
  private RemoteSdks() {
  }

  public static boolean isBasedOnCredentialsType(@NotNull Sdk sdk, @NotNull CredentialsType<?> type) {
    return false;
  }
}
