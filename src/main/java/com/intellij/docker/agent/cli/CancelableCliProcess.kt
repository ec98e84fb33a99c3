/*
 * Minimal contract for a running command that can be stopped.
 */
package com.intellij.docker.agent.cli

interface CancelableCliProcess {
  fun cancel()
}
