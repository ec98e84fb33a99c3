// Stand-in for the IDE platform's CompletionType: the kinds of completion.
package com.intellij.codeInsight.completion;

public enum CompletionType {
  BASIC,
  SMART,
  CLASS_NAME
}
