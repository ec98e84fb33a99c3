// Stand-in for the IDE platform's RemoteServerImpl: the in-memory RemoteServer RemoteServersManager creates.
package com.intellij.remoteServer.impl.configuration;

import com.intellij.remoteServer.ServerType;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.configuration.ServerConfiguration;

public class RemoteServerImpl<C extends ServerConfiguration> implements RemoteServer<C> {
  private String myName;
  private final ServerType<C> myType;
  private final C myConfiguration;

  public RemoteServerImpl(String name, ServerType<C> type, C configuration) {
    myName = name;
    myType = type;
    myConfiguration = configuration;
  }

  @Override
  public String getName() { return myName; }

  @Override
  public void setName(String name) { myName = name; }

  @Override
  public ServerType<C> getType() { return myType; }

  @Override
  public C getConfiguration() { return myConfiguration; }

  @Override
  public String toString() { return myName; }
}
