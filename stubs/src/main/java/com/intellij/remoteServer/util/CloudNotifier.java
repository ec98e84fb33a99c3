// Stand-in for the IDE platform's CloudNotifier: shows a remote-server message (here: logs it).
package com.intellij.remoteServer.util;

import com.intellij.openapi.ui.MessageType;

public class CloudNotifier {
  private final String myNotificationDisplayId;

  public CloudNotifier(String notificationDisplayId) { myNotificationDisplayId = notificationDisplayId; }

  public void showMessage(String message, MessageType messageType) {
    com.intellij.openapi.diagnostic.Logger.getInstance(CloudNotifier.class).info(myNotificationDisplayId + ": " + message);
  }
}
