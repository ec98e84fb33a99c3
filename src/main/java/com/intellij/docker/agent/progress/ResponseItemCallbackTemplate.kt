/*
 * Fixes the callback's self type for response items. withCleanup wraps a callback by delegation
 * when cleanup is non-null, and otherwise returns it unchanged.
 */
package com.intellij.docker.agent.progress

import com.github.dockerjava.api.async.ResultCallback
import com.github.dockerjava.api.model.ResponseItem
import kotlin.jvm.JvmStatic

abstract class ResponseItemCallbackTemplate<RI : ResponseItem> : AgentResultCallbackTemplate<ResponseItemCallbackTemplate<RI>, RI>() {
  companion object {
    @JvmStatic
    fun <R> ResultCallback<R>.withCleanup(cleanup: Runnable?): ResultCallback<R> {
      return if (cleanup != null) {
        object : ResultCallback<R> by this {
          override fun onComplete() {
            this@withCleanup.onComplete()
            // Cleanup runs after the delegate's onComplete, and only on completion.
            cleanup.run()
          }
        }
      }
      else {
        this
      }
    }
  }
}
