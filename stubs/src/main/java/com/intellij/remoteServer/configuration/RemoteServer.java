// Stand-in for the IDE platform's RemoteServer: a named connection of a server type with its configuration.
package com.intellij.remoteServer.configuration;

import com.intellij.remoteServer.ServerType;

public interface RemoteServer<C extends ServerConfiguration> {
  String getName();

  void setName(String name);

  ServerType<C> getType();

  C getConfiguration();
}
