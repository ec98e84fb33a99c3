// Stand-in for the IDE platform's ServerRuntimeException: a failure while talking to a server.
package com.intellij.remoteServer.util;

public class ServerRuntimeException extends Exception {
  public ServerRuntimeException(String message) { super(message); }

  public ServerRuntimeException(Throwable cause) { super(cause); }

  public ServerRuntimeException(String message, Throwable cause) { super(message, cause); }
}
