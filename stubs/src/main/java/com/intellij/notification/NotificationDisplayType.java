// Stand-in for the IDE platform's NotificationDisplayType: how a notification group shows its items.
package com.intellij.notification;

public enum NotificationDisplayType {
  NONE, BALLOON, STICKY_BALLOON, TOOL_WINDOW
}
