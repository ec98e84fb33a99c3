// Stand-in for the IDE platform's ActionGroup: an action holding child actions.
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;
import java.util.function.Supplier;

/**
 * Groups are not popups unless a two-argument constructor or setPopup says so, because myPopup
 * starts false.
 */
public abstract class ActionGroup extends AnAction {
  public static final ActionGroup EMPTY_GROUP = new ActionGroup() {
    @Override
    public AnAction[] getChildren(AnActionEvent e) { return EMPTY_ARRAY; }
  };

  private boolean myPopup;

  public ActionGroup() { }

  public ActionGroup(String shortName, boolean popup) {
    super(shortName);
    myPopup = popup;
  }

  public ActionGroup(Supplier<String> shortName, boolean popup) {
    super(shortName);
    myPopup = popup;
  }

  public ActionGroup(String text, String description, Icon icon) { super(text, description, icon); }

  public ActionGroup(Supplier<String> text, Supplier<String> description, Icon icon) { super(text, description, icon); }

  public boolean isPopup() { return myPopup; }

  public void setPopup(boolean popup) { myPopup = popup; }

  public abstract AnAction[] getChildren(AnActionEvent e);

  @Override
  public void actionPerformed(AnActionEvent e) { }
}
