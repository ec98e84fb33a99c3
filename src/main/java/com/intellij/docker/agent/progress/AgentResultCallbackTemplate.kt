package com.intellij.docker.agent.progress

import com.github.dockerjava.api.async.ResultCallback
import com.github.dockerjava.api.async.ResultCallbackTemplate

/**
 * docker-java's callback template with a [doOnError] hook, which sees an error before the callback
 * records it and closes.
 */
abstract class AgentResultCallbackTemplate<RC : ResultCallback<RI>, RI> : ResultCallbackTemplate<RC, RI>() {
  override fun onError(throwable: Throwable) {
    doOnError(throwable)
    super.onError(throwable)
  }

  protected open fun doOnError(throwable: Throwable) {}

  /**
   * A callback that ignores the items unless [onNext] is overridden.
   */
  open class Adapter<RI> : AgentResultCallbackTemplate<Adapter<RI>, RI>() {
    override fun onNext(item: RI?) {}
  }
}
