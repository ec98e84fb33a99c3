// Stand-in for the IDE platform's ProjectViewPane: the "Project" pane of the project view, known by its id.
package com.intellij.ide.projectView.impl;

public class ProjectViewPane {
  public static final String ID = "ProjectPane";
}
