/*
 * Writes port bindings into the host config of a container-creation command, first filling in a
 * wildcard host IP wherever none was given.
 */
package com.intellij.docker.view.details.container

import com.github.dockerjava.api.command.CreateContainerCmd
import com.intellij.docker.agent.settings.DockerPortBinding
import com.intellij.docker.agent.settings.DockerPortBindingImpl
import com.intellij.docker.agent.util.notNullizeHostConfig
import com.intellij.docker.agent.util.toClientBinding

internal class PortsConfigModifier : ConfigModifier<DockerPortBinding> {
    override fun modifyConfig(data: List<DockerPortBinding>, config: CreateContainerCmd) {
        // Mutates the caller's binding objects in place; a binding with a blank host IP that is
        // not a DockerPortBindingImpl keeps its blank value.
        data.onEach {
            // Without a host IP the port is bound on all interfaces
            if (it.hostIp.isNullOrBlank()) {
                (it as? DockerPortBindingImpl)?.hostIp = "0.0.0.0"
            }
        }
        // Passing through a set drops bindings that compare equal, so each distinct binding is
        // sent once.
        val ports = data.toSet().toTypedArray()
        config
            .notNullizeHostConfig()
            .withPortBindings(*ports.map { it.toClientBinding() }.toTypedArray())
    }
}
