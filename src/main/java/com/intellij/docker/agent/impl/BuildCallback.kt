/*
 * Consumes docker-java build output. Each non-null item is converted, forwarded to the TTY
 * handler, and checked for aux data that records the built image's tag and digest.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.BuildResponseItem
import com.intellij.docker.agent.progress.DockerCallbackWithTtySink
import com.intellij.docker.agent.progress.DockerResponseItem
import com.intellij.docker.agent.progress.TtySink

open class BuildCallback(ttySink: TtySink) : DockerCallbackWithTtySink<BuildResponseItem>(ttySink) {
  var builtImageId: String? = null
  var builtImageTag: String? = null
  override fun onNext(item: BuildResponseItem?) {
    if (item == null) {
      return
    }
    val dockerItem = DockerResponseItem.fromAgentBuildItem(item).build()
    ttyHandler.handleItem(dockerItem)
    // Later aux values overwrite earlier ones, and a null tag or digest keeps the previous value.
    // builtImageId holds the digest.
    val aux = dockerItem.aux
    if (aux != null) {
      if (aux.tag != null) {
        builtImageTag = aux.tag
      }
      if (aux.digest != null) {
        builtImageId = aux.digest
      }
    }
  }
}
