// Stand-in for the IDE platform's AnAction: an action with a template presentation, update and actionPerformed.
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;
import javax.swing.JComponent;
import java.util.function.Supplier;

public abstract class AnAction implements ActionUpdateThreadAware {
  public static final AnAction[] EMPTY_ARRAY = new AnAction[0];

  private final Presentation myTemplatePresentation = new Presentation();
  private ShortcutSet myShortcutSet = CustomShortcutSet.EMPTY;

  public AnAction() { }

  public AnAction(Icon icon) { myTemplatePresentation.setIcon(icon); }

  public AnAction(String text) { myTemplatePresentation.setText(text); }

  public AnAction(Supplier<String> text) { myTemplatePresentation.setText(text); }

  public AnAction(String text, String description, Icon icon) {
    myTemplatePresentation.setText(text);
    myTemplatePresentation.setDescription(description);
    myTemplatePresentation.setIcon(icon);
  }

  public AnAction(Supplier<String> text, Icon icon) {
    myTemplatePresentation.setText(text);
    myTemplatePresentation.setIcon(icon);
  }

  public AnAction(Supplier<String> text, Supplier<String> description, Icon icon) {
    myTemplatePresentation.setText(text);
    myTemplatePresentation.setDescription(description);
    myTemplatePresentation.setIcon(icon);
  }

  public void update(AnActionEvent e) { }

  public abstract void actionPerformed(AnActionEvent e);

  @Override
  public ActionUpdateThread getActionUpdateThread() { return ActionUpdateThread.BGT; }

  public final Presentation getTemplatePresentation() { return myTemplatePresentation; }

  public final String getTemplateText() { return myTemplatePresentation.getText(); }

  public ShortcutSet getShortcutSet() { return myShortcutSet; }

  public final void setShortcutSet(ShortcutSet shortcutSet) { myShortcutSet = shortcutSet; }

  /**
   * Only stores the set and ignores the component, while the platform also registers the action on
   * that component.
   */
  public final void registerCustomShortcutSet(ShortcutSet shortcutSet, JComponent component) { myShortcutSet = shortcutSet; }

  /**
   * Both component and parentDisposable are ignored; the platform drops that registration once the
   * disposable is disposed.
   */
  public final void registerCustomShortcutSet(ShortcutSet shortcutSet, JComponent component, com.intellij.openapi.Disposable parentDisposable) {
    myShortcutSet = shortcutSet;
  }

  @Override
  public String toString() { return String.valueOf(getTemplateText()); }
}
