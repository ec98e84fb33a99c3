// Stand-in for the IDE platform's ApplicationInfo: the running product's build number.
package com.intellij.openapi.application;

import com.intellij.openapi.util.BuildNumber;
import org.jetbrains.annotations.NotNull;

public class ApplicationInfo {
  private static final ApplicationInfo INSTANCE = new ApplicationInfo();
  private final BuildNumber myBuild = BuildNumber.fromString(System.getProperty("stand-in.build", "SNAPSHOT"));

  public static @NotNull ApplicationInfo getInstance() {
    return INSTANCE;
  }

  public @NotNull BuildNumber getBuild() {
    return myBuild;
  }
}
