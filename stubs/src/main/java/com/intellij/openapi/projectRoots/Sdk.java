// Stand-in for the IDE platform's Sdk: a named SDK with a home path and additional data.
package com.intellij.openapi.projectRoots;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Sdk {
  @NotNull String getName();

  @Nullable String getHomePath();

  @Nullable SdkAdditionalData getSdkAdditionalData();
}
