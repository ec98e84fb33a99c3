/*
 * A suspend function object that ignores its Devcontainer argument and always returns the dynamic
 * properties, possibly null, it was built with.
 */
package com.intellij.docker.agent.devcontainers

internal class DevcontainerStartClosure2(private val dynamicModel: DevcontainerJsonFileDynamicProperties?) :
    suspend (Devcontainer) -> DevcontainerJsonFileDynamicProperties? {
    override suspend fun invoke(devcontainer: Devcontainer): DevcontainerJsonFileDynamicProperties? = dynamicModel
}
