// Stand-in for the IDE platform's SystemInfoRt: operating-system flags from the JVM's os.name.
package com.intellij.openapi.util;

import java.util.Locale;

public class SystemInfoRt {
  public static final String OS_NAME = System.getProperty("os.name");
  private static final String LOWER = OS_NAME.toLowerCase(Locale.ROOT);
  public static final boolean isWindows = LOWER.startsWith("windows");
  public static final boolean isMac = LOWER.startsWith("mac");
  public static final boolean isLinux = LOWER.startsWith("linux");
  public static final boolean isFreeBSD = LOWER.startsWith("freebsd");
  public static final boolean isUnix = !isWindows;
  public static final boolean isFileSystemCaseSensitive = isUnix && !isMac;
}
