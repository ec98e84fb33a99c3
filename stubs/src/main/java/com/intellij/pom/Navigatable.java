// Stand-in for the IDE platform's Navigatable: something that can be navigated to.
package com.intellij.pom;

public interface Navigatable {
  void navigate(boolean requestFocus);

  boolean canNavigate();

  boolean canNavigateToSource();
}
