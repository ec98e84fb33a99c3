// Stand-in for the IDE platform's ProblemHighlightType: how a problem is highlighted.
package com.intellij.codeInspection;

public enum ProblemHighlightType {
  GENERIC_ERROR_OR_WARNING,
  GENERIC_ERROR,
  ERROR,
  WARNING,
  WEAK_WARNING,
  INFORMATION,
  LIKE_UNUSED_SYMBOL
}
