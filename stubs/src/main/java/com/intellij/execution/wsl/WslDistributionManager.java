// Stand-in for the IDE platform's WslDistributionManager: WSL distributions (none are installed here).
package com.intellij.execution.wsl;

import org.jetbrains.annotations.NotNull;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class WslDistributionManager {
  private static final WslDistributionManager INSTANCE = new WslDistributionManager();

  public static @NotNull WslDistributionManager getInstance() {
    return INSTANCE;
  }

  public @NotNull CompletableFuture<List<WSLDistribution>> getInstalledDistributionsFuture() {
    // Always empty here; the platform lists the distributions actually installed on the machine.
    return CompletableFuture.completedFuture(Collections.emptyList());
  }

  public @NotNull WSLDistribution getOrCreateDistributionByMsId(@NotNull String msId) {
    return new WSLDistribution(msId);
  }
}
