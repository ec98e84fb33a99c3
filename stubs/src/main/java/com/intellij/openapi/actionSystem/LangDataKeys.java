// Stand-in for the IDE platform's LangDataKeys: the IDE view key, besides the platform keys.
package com.intellij.openapi.actionSystem;

public class LangDataKeys extends PlatformDataKeys {
  public static final DataKey<com.intellij.ide.IdeView> IDE_VIEW = DataKey.create("IDEView");
}
