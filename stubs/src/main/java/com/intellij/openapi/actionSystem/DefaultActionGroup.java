// Stand-in for the IDE platform's DefaultActionGroup: an action group over a list of child actions.
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

public class DefaultActionGroup extends ActionGroup {
  private final List<AnAction> myChildren = new CopyOnWriteArrayList<>();

  public DefaultActionGroup() { }

  public DefaultActionGroup(AnAction... actions) { addAll(actions); }

  public DefaultActionGroup(List<? extends AnAction> actions) { addAll(actions); }

  public DefaultActionGroup(String name, boolean popup) { super(name, popup); }

  public DefaultActionGroup(Supplier<String> name, boolean popup) { super(name, popup); }

  public DefaultActionGroup(String text, String description, Icon icon) { super(text, description, icon); }

  public DefaultActionGroup(Supplier<String> text, Supplier<String> description, Icon icon) { super(text, description, icon); }

  public static DefaultActionGroup createPopupGroup(Supplier<String> shortName) { return new DefaultActionGroup(shortName, true); }

  public final void add(AnAction action) {
    // A null action is skipped silently here, while the platform's add takes a non-null action.
    if (action != null) myChildren.add(action);
  }

  public final void addAll(AnAction... actions) {
    for (AnAction action : actions) add(action);
  }

  public final void addAll(Collection<? extends AnAction> actions) {
    for (AnAction action : actions) add(action);
  }

  public final void addSeparator() { add(Separator.getInstance()); }

  public final void addSeparator(String text) { add(new Separator(text)); }

  public final void remove(AnAction action) { myChildren.remove(action); }

  public final void removeAll() { myChildren.clear(); }

  public final int getChildrenCount() { return myChildren.size(); }

  @Override
  public AnAction[] getChildren(AnActionEvent e) { return myChildren.toArray(EMPTY_ARRAY); }
}
