// Stand-in for the IDE platform's ClientId: the stand-in has only the local client, so there is no current id.
package com.intellij.codeWithMe

data class ClientId(val value: String) {
  companion object {
    @JvmStatic
    val currentOrNull: ClientId?
      get() = null
  }
}
