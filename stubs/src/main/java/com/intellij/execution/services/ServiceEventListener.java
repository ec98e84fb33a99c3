// Stand-in for the IDE platform's ServiceEventListener: the message-bus listener of Services view tree events.
package com.intellij.execution.services;

import com.intellij.util.messages.Topic;

public interface ServiceEventListener {
  Topic<ServiceEventListener> TOPIC = new Topic<>("services topic", ServiceEventListener.class);

  void handle(ServiceEvent event);

  enum EventType {
    RESET, SERVICE_ADDED, SERVICE_REMOVED, SERVICE_CHANGED, SERVICE_STRUCTURE_CHANGED, SERVICE_GROUP_CHANGED, GROUP_CHANGED, UNLOAD_SYNC_RESET
  }

  final class ServiceEvent {
    public final EventType type;
    public final Object target;
    public final Class<?> contributorClass;

    private ServiceEvent(EventType type, Object target, Class<?> contributorClass) {
      this.type = type;
      this.target = target;
      this.contributorClass = contributorClass;
    }

    public static ServiceEvent createEvent(EventType type, Object target, Class<?> rootContributorClass) {
      return new ServiceEvent(type, target, rootContributorClass);
    }

    public static ServiceEvent createResetEvent(Class<?> rootContributorClass) {
      return new ServiceEvent(EventType.RESET, rootContributorClass, rootContributorClass);
    }

    @Override
    public String toString() { return type + ": " + target + " (" + contributorClass.getName() + ")"; }
  }
}
