package com.intellij.docker.utils

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.connection.DockerWslConnectionConfigurator
import com.intellij.execution.wsl.WSLDistribution
import com.intellij.execution.wsl.WslDistributionManager

/**
 * The WSL distribution that a WSL connection stores by its msId, or null when none is stored.
 */
fun getWslDistribution(config: DockerCloudConfiguration): WSLDistribution? {
  val msId = config.contributedData?.get(DockerWslConnectionConfigurator.WSL_DISTRIBUTION_KEY) ?: return null
  return WslDistributionManager.getInstance().getOrCreateDistributionByMsId(msId)
}
