// Stand-in for the IDE platform's SystemInfo: operating-system and JVM flags.
package com.intellij.openapi.util;

public class SystemInfo {
  public static final String OS_NAME = SystemInfoRt.OS_NAME;
  public static final String OS_VERSION = System.getProperty("os.version");
  public static final String OS_ARCH = System.getProperty("os.arch");
  public static final boolean isWindows = SystemInfoRt.isWindows;
  public static final boolean isMac = SystemInfoRt.isMac;
  public static final boolean isLinux = SystemInfoRt.isLinux;
  public static final boolean isFreeBSD = SystemInfoRt.isFreeBSD;
  public static final boolean isUnix = SystemInfoRt.isUnix;
  public static final boolean isFileSystemCaseSensitive = SystemInfoRt.isFileSystemCaseSensitive;
  public static final boolean isAarch64 = "aarch64".equals(OS_ARCH) || "arm64".equals(OS_ARCH);
}
