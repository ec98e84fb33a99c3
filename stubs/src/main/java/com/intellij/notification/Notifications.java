// Stand-in for the IDE platform's Notifications: Bus.notify delivers each notification to the listeners a host adds.
package com.intellij.notification;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public interface Notifications {
  void notify(Notification notification);

  final class Bus {
    private static final List<Notifications> LISTENERS = new CopyOnWriteArrayList<>();

    private Bus() {
    }

    public static void addListener(Notifications listener) {
      LISTENERS.add(listener);
    }

    public static void removeListener(Notifications listener) {
      LISTENERS.remove(listener);
    }

    public static void notify(Notification notification) {
      notify(notification, null);
    }

    /**
     * Ignores project and calls each added listener; the platform publishes on a message bus.
     */
    public static void notify(Notification notification, com.intellij.openapi.project.Project project) {
      for (Notifications listener : LISTENERS) {
        listener.notify(notification);
      }
    }
  }
}
