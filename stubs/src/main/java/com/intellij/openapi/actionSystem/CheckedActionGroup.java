// Stand-in for the IDE platform's CheckedActionGroup: marks a group whose children show a checked state.
package com.intellij.openapi.actionSystem;

public interface CheckedActionGroup {
}
