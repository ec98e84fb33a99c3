// Stand-in for the IDE platform's RunnerSettings: per-runner settings of a configuration (none here).
package com.intellij.execution.configurations;

public interface RunnerSettings {
}
