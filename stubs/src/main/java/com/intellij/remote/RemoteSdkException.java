// Stand-in for the IDE platform's RemoteSdkException: a failure reaching a remote SDK or its host.
package com.intellij.remote;

import com.intellij.execution.ExecutionException;

public class RemoteSdkException extends ExecutionException {
  public RemoteSdkException(String message) {
    super(message);
  }

  public RemoteSdkException(String message, Throwable cause) {
    super(message, cause);
  }

  public RemoteSdkException(Throwable cause) {
    super(cause);
  }
}
