/*
 * Defers building the wrapped Navigatable until first use and computes it at most once; a null
 * result makes navigation do nothing and both checks return false.
 */
package com.intellij.docker.runtimes

import com.intellij.pom.Navigatable

class DockerLazyNavigatable(delegate: () -> Navigatable?) : Navigatable {
  private val myDelegate by lazy {
    delegate()
  }

  override fun navigate(requestFocus: Boolean): Unit {
    myDelegate?.navigate(requestFocus)
  }

  override fun canNavigate(): Boolean {
    return myDelegate?.canNavigate() ?: false
  }

  override fun canNavigateToSource(): Boolean {
    return myDelegate?.canNavigateToSource() ?: false
  }
}
