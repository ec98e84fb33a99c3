// Stand-in for the IDE platform's IjentConnectionStrategy: how to connect to the remote agent.
package com.intellij.platform.ijent.spi

interface IjentConnectionStrategy {
  data object Default : IjentConnectionStrategy
}
