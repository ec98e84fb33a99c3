// Stand-in for the IDE platform's AbstractWizardStepEx: one step of a wizard, with its id, neighbours and commit.
package com.intellij.ide.wizard;

import com.intellij.openapi.Disposable;

import javax.swing.JComponent;

public abstract class AbstractWizardStepEx implements Disposable {
  public enum CommitType { Prev, Next, Finish }

  private final String myTitle;

  public AbstractWizardStepEx(String title) {
    myTitle = title;
  }

  public String getTitle() {
    return myTitle;
  }

  /**
   * These step methods have bodies here returning null, true or nothing, while the platform
   * declares them abstract for each step to supply.
   */
  public Object getStepId() {
    return null;
  }

  public Object getNextStepId() {
    return null;
  }

  public Object getPreviousStepId() {
    return null;
  }

  public boolean isComplete() {
    return true;
  }

  public void commit(CommitType commitType) {
  }

  public JComponent getComponent() {
    return null;
  }

  public JComponent getPreferredFocusedComponent() {
    return null;
  }

  public void _init() {
  }

  @Override
  public void dispose() {
  }
}
