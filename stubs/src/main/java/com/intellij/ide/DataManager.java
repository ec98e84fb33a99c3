// Stand-in for the IDE platform's DataManager: the data context of a component or of the focused one.
package com.intellij.ide;

import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.DataContext;
import org.jetbrains.concurrency.Promise;

import java.awt.Component;
import java.awt.KeyboardFocusManager;

public class DataManager {
  private static final DataManager ourInstance = new DataManager();

  public static DataManager getInstance() { return ourInstance; }

  public DataContext getDataContext(Component component) { return ActionToolbar.getDataContextFor(component); }

  public Promise<DataContext> getDataContextFromFocusAsync() {
    return Promise.resolve(getDataContext(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner()));
  }
}
