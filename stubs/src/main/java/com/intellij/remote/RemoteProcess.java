// Stand-in for the IDE platform's RemoteProcess: a Process running on a remote host.
package com.intellij.remote;

import com.google.common.net.HostAndPort;
import org.jetbrains.annotations.Nullable;

public abstract class RemoteProcess extends Process {
  public abstract boolean killProcessTree();

  public abstract boolean isDisconnected();

  public abstract @Nullable HostAndPort getLocalTunnel(int remotePort);

  public void setWindowSize(int columns, int rows) {
  }
}
