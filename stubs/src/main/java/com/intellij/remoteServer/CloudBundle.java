// Stand-in for the IDE platform's CloudBundle: the few remote-server messages the plug-in shows.
package com.intellij.remoteServer;

import java.text.MessageFormat;
import java.util.Map;
import java.util.function.Supplier;

public final class CloudBundle {
  /**
   * Only these keys have text here; other keys return themselves, while the IDE bundle reads a
   * resource bundle.
   */
  private static final Map<String, String> MESSAGES = Map.of(
    "cloud.status.cannot.connect", "Cannot connect: {0}",
    "cloud.status.connection.successful", "Connection successful",
    "clouds.configure.empty.selection.string", "Select a connection to edit",
    "dialog.title.edit.deployment.configuration", "Edit Deployment Configuration",
    "remote.server.combo.auto.detected.server", "Auto-detected {0}",
    "task.title.connecting", "Connecting...",
    "cloud.status.double.click.to.connect", "Double-click to connect",
    "new.cloud.connection.configurable.title", "New {0} Connection");

  private CloudBundle() { }

  public static String message(String key, Object... params) {
    String pattern = MESSAGES.get(key);
    return pattern == null ? key : MessageFormat.format(pattern, params);
  }

  public static Supplier<String> messagePointer(String key, Object... params) { return () -> message(key, params); }
}
