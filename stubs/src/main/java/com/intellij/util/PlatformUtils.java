// Stand-in for the IDE platform's PlatformUtils: which product this is (the stand-in is none of the named ones).
package com.intellij.util;

public final class PlatformUtils {
  private PlatformUtils() {
  }

  public static String getPlatformPrefix() {
    return "stand-in";
  }

  public static boolean isIdeaUltimate() {
    return false;
  }

  public static boolean isRider() {
    return false;
  }
}
