// Stand-in for the IDE platform's HighPriorityAction: marks an intention shown first.
package com.intellij.codeInsight.intention;

public interface HighPriorityAction {
}
