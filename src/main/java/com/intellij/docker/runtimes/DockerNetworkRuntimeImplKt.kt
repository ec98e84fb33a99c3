package com.intellij.docker.runtimes

import com.github.dockerjava.api.model.Network
import com.intellij.docker.i18n.DockerBundle

/**
 * Rebuilt on every read, so it always reflects the current Network fields. trimIndent drops the
 * shared indentation and the blank first and last lines.
 */
internal val Network.tooltipText
  get() = """
    <html>
        <b>${DockerBundle.message("DockerNetworkDetails.NetworkPropertiesEditor.property.id")}: </b>${id}<br/>
        <b>${DockerBundle.message("DockerNetworkDetails.NetworkPropertiesEditor.property.driver")}: </b>${driver}<br/>
        <b>${DockerBundle.message("DockerNetworkDetails.NetworkPropertiesEditor.property.scope")}: </b>${scope}<br/>
        <b>${DockerBundle.message("DockerNetworkDetails.NetworkPropertiesEditor.property.internal")}: </b>${internal}<br/>
        <b>${DockerBundle.message("DockerNetworkDetails.NetworkPropertiesEditor.property.attachable")}: </b>${isAttachable}<br/>
    </html>
  """.trimIndent()
