// Stand-in for the IDE platform's NotificationAction: a named action attached to a notification.
package com.intellij.notification;

public class NotificationAction {
  private final String text;
  private final Runnable action;

  public NotificationAction(String text, Runnable action) {
    this.text = text;
    this.action = action;
  }

  public static NotificationAction createSimple(String text, Runnable action) {
    return new NotificationAction(text, action);
  }

  public String getText() {
    return text;
  }

  public void perform() {
    action.run();
  }
}
