// Stand-in for the IDE platform's ListPopupImpl: a list popup over a step; with auto-selection on, a single default item is chosen instead of showing.
package com.intellij.ui.popup.list;

import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.openapi.ui.popup.ListPopupStep;
import com.intellij.openapi.ui.popup.PopupStep;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.ui.components.JBList;

import javax.swing.JComponent;
import java.awt.Component;
import java.awt.event.InputEvent;

public class ListPopupImpl implements ListPopup {
  private final com.intellij.openapi.project.Project project;
  private final ListPopupStep<Object> step;
  private final JBList<Object> list;
  private boolean autoHandle;
  private boolean visible;
  private boolean speedSearchAlwaysShown;

  @SuppressWarnings("unchecked")
  private static volatile java.util.function.Consumer<ListPopupImpl> ourHost = popup -> { };

  /** The example host's part: told of each popup shown (not auto-selected); it may choose an item, as the user does. */
  public static void setHostShow(java.util.function.Consumer<ListPopupImpl> host) {
    ourHost = host != null ? host : popup -> { };
  }

    public ListPopupImpl(com.intellij.openapi.project.Project project, ListPopupStep<?> step) {
    this.project = project;
    this.step = (ListPopupStep<Object>)step;
    this.list = new JBList<>(this.step.getValues());
  }

  @Override
  public ListPopupStep<?> getListStep() {
    return step;
  }

  @Override
  public void setHandleAutoSelectionBeforeShow(boolean autoHandle) {
    this.autoHandle = autoHandle;
  }

  /**
   * Only recorded; no speed search field is shown.
   */
  public void setSpeedSearchAlwaysShown() {
    speedSearchAlwaysShown = true;
  }

  public JComponent getComponent() {
    return list;
  }

  @Override
  public JComponent getContent() {
    return list;
  }

  public void choose(Object value) {
    PopupStep<?> next = step.onChosen(value, true);
    if (!handleNextStep(next, value, null)) return;
    cancel();
    Runnable finalRunnable = step.getFinalRunnable();
    if (finalRunnable != null) finalRunnable.run();
  }

  protected boolean handleNextStep(PopupStep<?> nextStep, Object parentValue, InputEvent e) {
    // Always true, so a step returned by onChosen never opens as a submenu, unlike the platform's
    // popup.
    return true;
  }

  private boolean autoSelect() {
    int index = step.getDefaultOptionIndex();
    if (!autoHandle || step.getValues().size() != 1 || index != 0) return false;
    choose(step.getValues().get(0));
    return true;
  }

  @Override
  public void show(RelativePoint point) {
    if (!autoSelect()) { visible = true; ourHost.accept(this); }
  }

  @Override
  public void showInBestPositionFor(com.intellij.openapi.actionSystem.DataContext dataContext) {
    if (!autoSelect()) { visible = true; ourHost.accept(this); }
  }

  @Override
  public void showUnderneathOf(Component component) {
    if (!autoSelect()) { visible = true; ourHost.accept(this); }
  }

  @Override
  public void cancel() {
    visible = false;
  }

  @Override
  public boolean isVisible() {
    return visible;
  }

  @Override
  public void dispose() {
    visible = false;
  }
}
