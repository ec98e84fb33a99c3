// Stand-in for the IDE platform's IjentDeployer: deploys the remote agent; not available in this stand-in.
package com.intellij.platform.ijent

import com.intellij.platform.ijent.spi.IjentDeployingStrategy

object IjentDeployer {
  class Deployed(val ijentApi: IjentPosixApi)

  suspend fun deploy(strategy: IjentDeployingStrategy.Posix): Deployed =
    throw UnsupportedOperationException("The remote agent cannot be deployed by this stand-in")
}
