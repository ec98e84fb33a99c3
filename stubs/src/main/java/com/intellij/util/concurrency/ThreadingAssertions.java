// Stand-in for the IDE platform's ThreadingAssertions: thread checks (not enforced by the stand-in).
package com.intellij.util.concurrency;

public final class ThreadingAssertions {
  private ThreadingAssertions() {
  }

  public static void assertEventDispatchThread() {
  }
}
