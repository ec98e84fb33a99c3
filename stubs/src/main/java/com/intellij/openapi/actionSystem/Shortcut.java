// Stand-in for the IDE platform's Shortcut: one shortcut of an action.
package com.intellij.openapi.actionSystem;

public abstract class Shortcut {
}
