// Stand-in for the IDE platform's ConfigImportHelper: whether settings were imported on first start (the stand-in never imports).
package com.intellij.openapi.application;

public final class ConfigImportHelper {
  private ConfigImportHelper() {
  }

  public static boolean isNewUser() {
    return false;
  }
}
