// Stand-in for the IDE platform's AppLifecycleListener: told when the application has started (the host calls appStarted).
package com.intellij.ide;

import com.intellij.util.messages.Topic;

public interface AppLifecycleListener {
  Topic<AppLifecycleListener> TOPIC = new Topic<>(AppLifecycleListener.class, Topic.BroadcastDirection.NONE);

  default void appStarted() {
  }
}
