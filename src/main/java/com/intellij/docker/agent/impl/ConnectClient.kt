/*
 * Connects the agent's Docker client in two passes. A probe client on API 1.24 pings the daemon
 * and reads the API version it reports, capped at DockerAgentImpl.MAX_DOCKER_JAVA_SUPPORTED. A
 * second client is then built with that version, pinged, and stored with the connected flag set.
 * Connection, IO and some Windows-only link or class-loading errors are turned into user-friendly
 * exceptions or ApiTaskException.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.core.RemoteApiVersion
import com.intellij.docker.agent.ApiTaskException
import com.intellij.docker.agent.DockerAgentConfig
import com.intellij.docker.agent.auth.DockerAuthProvider
import com.intellij.docker.agent.util.Platform
import com.intellij.docker.agent.util.execOnIO
import java.io.UncheckedIOException
import java.net.ConnectException

@Throws(RuntimeException::class)
internal suspend fun DockerAgentImpl.connectClient(config: DockerAgentConfig, authProviderCreator: DockerAuthProvider.Creator) {
  // first, we connect client with a very old version of api and then get, what version of api this docker supports
  var remoteApiVersion = RemoteApiVersion.VERSION_1_24
  try {
    // The probe client is closed by use once the version is read; only the second client is kept.
    buildClient(config, remoteApiVersion, authProviderCreator).use { clientExtWithOldVersion ->
      val realClient = clientExtWithOldVersion.dockerClient

      realClient.pingCmd().execOnIO()
      val actualVersion = realClient.versionCmd().execOnIO()

      remoteApiVersion = RemoteApiVersion.parseConfig(actualVersion.apiVersion)
      // A reported version at or above the supported maximum is clamped to it; a lower one is used
      // as reported.
      if (remoteApiVersion.isGreaterOrEqual(DockerAgentImpl.MAX_DOCKER_JAVA_SUPPORTED)) {
        // max version we support
        remoteApiVersion = DockerAgentImpl.MAX_DOCKER_JAVA_SUPPORTED
      }
    }
  }
  catch (e: ConnectException) {
    DockerAgentImpl.myLogger.debug(e.message, e)

    throw userFriendlyConnectException(config)
  }
  catch (e: UnsatisfiedLinkError) {
    // Only on Windows is a native link failure reported as a connection problem; elsewhere it is
    // rethrown unchanged.
    if (Platform.isWindows()) {
      DockerAgentImpl.myLogger.debug(e.message, e)

      throw userFriendlyConnectException(config)
    }
    throw e
  }
  catch (e: NoClassDefFoundError) {
    if (Platform.isWindows()) {
      DockerAgentImpl.myLogger.debug(e.message, e)

      throw userFriendlyConnectException(config)
    }
    throw e
  }
  catch (e: UncheckedIOException) {
    val cause = e.cause as java.io.IOException
    rethrowUserFriendlyIfPossible(cause, config)
  }
  catch (e: java.io.IOException) {
    throw ApiTaskException(e)
  }
  catch (e: RuntimeException) {
    // Only a RuntimeException wrapping an IOException gets the user-friendly attempt; any other
    // falls through and is rethrown as is.
    val cause = e.cause
    if (cause is java.io.IOException) {
      rethrowUserFriendlyIfPossible(cause, config)
    }
    throw e
  }

  // then, we build with the new version
  val clientExt = buildClient(config, remoteApiVersion, authProviderCreator)
  clientExt.dockerClient.pingCmd().execOnIO()

  // Both assignments come after the final ping, so if that ping throws, the agent keeps neither
  // the new client nor the connected flag.
  myClient = clientExt
  myIsConnected = true
}
