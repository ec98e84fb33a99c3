// Stand-in for the IDE platform's PlatformCoreDataKeys: help id and selected items keys.
package com.intellij.openapi.actionSystem;

public class PlatformCoreDataKeys extends CommonDataKeys {
  public static final DataKey<String> HELP_ID = DataKey.create("helpId");
  public static final DataKey<Object[]> SELECTED_ITEMS = DataKey.create("selectedItems");
}
