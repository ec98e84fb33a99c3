/*
 * Callbacks that supply HTTPS credentials for a URL and report a failed authentication.
 */
package com.intellij.docker.agent.auth

interface HttpsAuthenticator {
  suspend fun providePassword(url: String): String?
  suspend fun provideUsername(url: String): String?
  suspend fun authFailed(url: String)
}
