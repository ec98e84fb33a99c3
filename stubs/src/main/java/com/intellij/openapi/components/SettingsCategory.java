// Stand-in for the IDE platform's SettingsCategory: the group a persistent component's settings belong to.
package com.intellij.openapi.components;

public enum SettingsCategory { UI, KEYMAP, CODE, TOOLS, SYSTEM, PLUGINS, OTHER }
