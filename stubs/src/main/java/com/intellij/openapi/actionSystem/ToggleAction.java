// Stand-in for the IDE platform's ToggleAction: an action with a selected state that performing flips.
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;
import java.util.function.Supplier;

public abstract class ToggleAction extends AnAction {
  public ToggleAction() { }

  public ToggleAction(String text) { super(text); }

  public ToggleAction(Supplier<String> text) { super(text); }

  public ToggleAction(String text, String description, Icon icon) { super(text, description, icon); }

  public ToggleAction(Supplier<String> text, Supplier<String> description, Icon icon) { super(text, description, icon); }

  public abstract boolean isSelected(AnActionEvent e);

  public abstract void setSelected(AnActionEvent e, boolean state);

  /**
   * Only flips the state, unlike the platform, which also marks the event's presentation with the
   * new selected state.
   */
  @Override
  public void actionPerformed(AnActionEvent e) { setSelected(e, !isSelected(e)); }
}
