// Stand-in for the IDE platform's ActionManager: registers actions and groups by id and returns them.
package com.intellij.openapi.actionSystem;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.Component;
import java.util.LinkedHashMap;
import java.util.Map;

public class ActionManager {
  private static final ActionManager ourInstance = new ActionManager();

  private final Map<String, AnAction> myActions = new LinkedHashMap<>();

  public static ActionManager getInstance() { return ourInstance; }

  public synchronized AnAction getAction(String id) { return myActions.get(id); }

  public synchronized void registerAction(String id, AnAction action) { myActions.put(id, action); }

  public synchronized String getId(AnAction action) {
    for (Map.Entry<String, AnAction> entry : myActions.entrySet()) {
      if (entry.getValue() == action) return entry.getKey();
    }
    return null;
  }

  /** The toolbar is its own component (a panel), as in the IDE, so a host finds it among the shown components. */
  public ActionToolbar createActionToolbar(String place, ActionGroup group, boolean horizontal) {
    class Toolbar extends JPanel implements ActionToolbar {
      private JComponent myTarget;

      @Override
      public JComponent getComponent() { return this; }

      @Override
      public JComponent getTargetComponent() { return myTarget; }

      @Override
      public void setTargetComponent(JComponent component) { myTarget = component; }

      @Override
      public ActionGroup getActionGroup() { return group; }

      @Override
      public String getPlace() { return place; }
    }
    return new Toolbar();
  }
}
