// Stand-in for the IDE platform's DebugConnectionDataNotAvailableException: debug connection data could not be had.
package com.intellij.remoteServer.runtime.deployment.debug;

public class DebugConnectionDataNotAvailableException extends Exception {
  public DebugConnectionDataNotAvailableException(String message) { super(message); }

  public DebugConnectionDataNotAvailableException(String message, Throwable cause) { super(message, cause); }
}
