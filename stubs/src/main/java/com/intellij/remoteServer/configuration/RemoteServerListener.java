// Stand-in for the IDE platform's RemoteServerListener: told when a server is added or removed.
package com.intellij.remoteServer.configuration;

import com.intellij.util.messages.Topic;

public interface RemoteServerListener {
  Topic<RemoteServerListener> TOPIC = new Topic<>("remote servers", RemoteServerListener.class);

  default void serverAdded(RemoteServer<?> server) { }

  default void serverRemoved(RemoteServer<?> server) { }
}
