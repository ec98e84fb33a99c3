// Stand-in for the IDE platform's BrowserUtil: opens a URL in the desktop browser when there is one.
package com.intellij.ide;

import java.awt.Desktop;
import java.net.URI;

public final class BrowserUtil {
  private BrowserUtil() {
  }

  public static void browse(String url) {
    browse(URI.create(url));
  }

  public static void browse(URI uri) {
    try {
      if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
        Desktop.getDesktop().browse(uri);
      }
    }
    catch (Exception ignored) {
    }
  }
}
