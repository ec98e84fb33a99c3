// Stand-in for the IDE platform's RemoteServersManager: the in-memory list of server connections, publishing additions and removals.
package com.intellij.remoteServer.configuration;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.remoteServer.ServerType;
import com.intellij.remoteServer.impl.configuration.RemoteServerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RemoteServersManager {
  /**
   * This stub keeps servers in one static in-memory list, so they are not saved and every project
   * shares them, whereas the IDE keeps them as persisted application settings.
   */
  private static final RemoteServersManager ourInstance = new RemoteServersManager();

  private final List<RemoteServer<?>> myServers = new CopyOnWriteArrayList<>();

  public static RemoteServersManager getInstance() { return ourInstance; }

  public List<RemoteServer<?>> getServers() { return new ArrayList<>(myServers); }

  @SuppressWarnings("unchecked")
  public <C extends ServerConfiguration> List<RemoteServer<C>> getServers(ServerType<C> type) {
    List<RemoteServer<C>> result = new ArrayList<>();
    for (RemoteServer<?> server : myServers) {
      if (server.getType().equals(type)) result.add((RemoteServer<C>)server);
    }
    return result;
  }

  public <C extends ServerConfiguration> RemoteServer<C> findByName(String name, ServerType<C> type) {
    for (RemoteServer<C> server : getServers(type)) {
      if (server.getName().equals(name)) return server;
    }
    return null;
  }

  public <C extends ServerConfiguration> RemoteServer<C> createServer(ServerType<C> type, String name) {
    return new RemoteServerImpl<>(name, type, type.createDefaultConfiguration());
  }

  public <C extends ServerConfiguration> RemoteServer<C> createServer(ServerType<C> type) {
    String name = type.getPresentableName();
    int i = 1;
    while (findByName(name, type) != null) name = type.getPresentableName() + " (" + (++i) + ")";
    return createServer(type, name);
  }

  public void addServer(RemoteServer<?> server) {
    myServers.add(server);
    Application application = ApplicationManager.getApplication();
    if (application != null) application.getMessageBus().syncPublisher(RemoteServerListener.TOPIC).serverAdded(server);
  }

  public void removeServer(RemoteServer<?> server) {
    if (!myServers.remove(server)) return;
    Application application = ApplicationManager.getApplication();
    if (application != null) application.getMessageBus().syncPublisher(RemoteServerListener.TOPIC).serverRemoved(server);
  }
}
