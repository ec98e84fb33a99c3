// Stand-in for the IDE platform's ProxyCredentialStore: proxy credentials in an in-memory map keyed by host and port.
package com.intellij.util.net

import com.intellij.credentialStore.Credentials
import java.util.concurrent.ConcurrentHashMap

interface ProxyCredentialStore {
  fun getCredentials(host: String, port: Int): Credentials?

  fun setCredentials(host: String, port: Int, credentials: Credentials?, remember: Boolean)

  companion object {
    private val instance = object : ProxyCredentialStore {
      private val store = ConcurrentHashMap<Pair<String, Int>, Credentials>()

      override fun getCredentials(host: String, port: Int): Credentials? = store[host to port]

      // remember is ignored and nothing outlives the process, while the platform's store keeps
      // remembered credentials in its password storage.
      override fun setCredentials(host: String, port: Int, credentials: Credentials?, remember: Boolean) {
        if (credentials == null) store.remove(host to port) else store[host to port] = credentials
      }
    }

    @JvmStatic
    fun getInstance(): ProxyCredentialStore = instance
  }
}
