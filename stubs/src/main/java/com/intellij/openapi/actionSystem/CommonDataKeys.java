// Stand-in for the IDE platform's CommonDataKeys: the common data keys.
package com.intellij.openapi.actionSystem;

public class CommonDataKeys {
  public static final DataKey<com.intellij.openapi.project.Project> PROJECT = DataKey.create("project");
}
