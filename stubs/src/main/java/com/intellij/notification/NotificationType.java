// Stand-in for the IDE platform's NotificationType: the kind of a notification.
package com.intellij.notification;

public enum NotificationType {
  INFORMATION, WARNING, ERROR
}
