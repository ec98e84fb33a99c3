// Stand-in for the IDE platform's AnActionButton: an action shown as a ToolbarDecorator button.
package com.intellij.ui;

public abstract class AnActionButton extends com.intellij.openapi.actionSystem.AnAction {
}
