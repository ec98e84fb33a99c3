// Stand-in for the IDE platform's RunContentDescriptor: what is shown for a run (console, process handler, component, name).
package com.intellij.execution.ui;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.Disposable;

import javax.swing.Icon;
import javax.swing.JComponent;

public class RunContentDescriptor implements Disposable {
  private final ExecutionConsole myExecutionConsole;
  private final ProcessHandler myProcessHandler;
  private final JComponent myComponent;
  private final String myDisplayName;
  private final Icon myIcon;
  private final String myHelpId;
  private final AnAction[] myRestartActions;
  private RunnerLayoutUi myRunnerLayoutUi;

  public RunContentDescriptor(ExecutionConsole executionConsole, ProcessHandler processHandler, JComponent component,
                              String displayName, Icon icon) {
    this(executionConsole, processHandler, component, displayName, icon, null, null);
  }

  public RunContentDescriptor(ExecutionConsole executionConsole, ProcessHandler processHandler, JComponent component,
                              String displayName, Icon icon, String helpId, AnAction[] restartActions) {
    myExecutionConsole = executionConsole;
    myProcessHandler = processHandler;
    myComponent = component;
    myDisplayName = displayName;
    myIcon = icon;
    myHelpId = helpId;
    myRestartActions = restartActions == null ? new AnAction[0] : restartActions;
  }

  public ExecutionConsole getExecutionConsole() {
    return myExecutionConsole;
  }

  public ProcessHandler getProcessHandler() {
    return myProcessHandler;
  }

  public JComponent getComponent() {
    return myComponent;
  }

  public String getDisplayName() {
    return myDisplayName;
  }

  public Icon getIcon() {
    return myIcon;
  }

  public String getHelpId() {
    return myHelpId;
  }

  public AnAction[] getRestartActions() {
    return myRestartActions;
  }

  public RunnerLayoutUi getRunnerLayoutUi() {
    return myRunnerLayoutUi;
  }

  public void setRunnerLayoutUi(RunnerLayoutUi runnerLayoutUi) {
    myRunnerLayoutUi = runnerLayoutUi;
  }

  public boolean isHiddenContent() {
    return false;
  }

  @Override
  public void dispose() {
  }
}
