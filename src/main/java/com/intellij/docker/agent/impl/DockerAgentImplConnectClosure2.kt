/*
 * Runs the connect closure under safeCatching as an API task, then turns any caught failure back
 * into a thrown exception, so the returned Result only carries success.
 */
package com.intellij.docker.agent.impl

import com.intellij.docker.agent.DockerAgentConfig
import com.intellij.docker.agent.auth.DockerAuthProvider
import com.intellij.docker.agent.util.safeCatching

internal class DockerAgentImplConnectClosure2(
    private val agent: DockerAgentImpl,
    private val config: DockerAgentConfig,
    private val authProviderCreator: DockerAuthProvider.Creator,
) : ApiTask.Computation<Result<Unit>> {

  /**
   * A message containing the https-not-supported text is rethrown as a new RuntimeException with
   * HTML line breaks and a certificates-folder hint; other failures propagate unchanged.
   */
  override suspend fun run(): Result<Unit> =
    safeCatching(DockerAgentImplConnectClosure2x1(agent, config, authProviderCreator))
        .onFailure { if (it.message?.contains("https protocol is not supported") == true)
          // TLS failure: hint the user about the certificates folder setting
          throw RuntimeException(
              "${it.message}<br/>Please check if path to certificates folder is specified and correct.<br/>" +
                  "Please also note, you don't need to specify path to certificates folder if use unsecured http connection on Linux."
          ) else throw it
        }
}
