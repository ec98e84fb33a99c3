// Stand-in for the IDE platform's RunnerLayoutUi: the tab layout of a run's content (nothing here).
package com.intellij.execution.ui;

public interface RunnerLayoutUi {
}
