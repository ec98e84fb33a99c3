// Stand-in for the IDE platform's EDT: whether the current thread is the Swing event thread.
package com.intellij.util.ui;

import javax.swing.SwingUtilities;

public final class EDT {
  private EDT() {
  }

  public static boolean isCurrentThreadEdt() {
    return SwingUtilities.isEventDispatchThread();
  }
}
