// Stand-in for the IDE platform's ToolbarDecorator: keeps the actions set on it; createPanel() puts the component in a scroll pane.
package com.intellij.ui;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.border.Border;
import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ToolbarDecorator {
  private final JComponent component;
  private final List<com.intellij.openapi.actionSystem.AnAction> extraActions = new ArrayList<>();
  private AnActionButtonRunnable addAction;
  private AnActionButtonRunnable editAction;
  private AnActionButtonRunnable removeAction;
  private AnActionButtonUpdater editActionUpdater;
  private AnActionButtonUpdater removeActionUpdater;
  private Border toolbarBorder;
  private boolean addEnabled = true;
  private boolean removeEnabled = true;
  private boolean upEnabled = true;
  private boolean downEnabled = true;

  protected ToolbarDecorator(JComponent component) {
    this.component = component;
  }

  public static ToolbarDecorator createDecorator(JTable table) {
    return new ToolbarDecorator(table);
  }

  public static ToolbarDecorator createDecorator(JTree tree) {
    return new ToolbarDecorator(tree);
  }

  public static <T> ToolbarDecorator createDecorator(JList<T> list) {
    return new ToolbarDecorator(list);
  }

  public ToolbarDecorator addExtraAction(com.intellij.openapi.actionSystem.AnAction action) {
    extraActions.add(action);
    return this;
  }

  public List<com.intellij.openapi.actionSystem.AnAction> getExtraActions() {
    return Collections.unmodifiableList(extraActions);
  }

  public ToolbarDecorator setAddAction(AnActionButtonRunnable action) {
    addAction = action;
    return this;
  }

  public ToolbarDecorator setEditAction(AnActionButtonRunnable action) {
    editAction = action;
    return this;
  }

  public ToolbarDecorator setRemoveAction(AnActionButtonRunnable action) {
    removeAction = action;
    return this;
  }

  public ToolbarDecorator setEditActionUpdater(AnActionButtonUpdater updater) {
    editActionUpdater = updater;
    return this;
  }

  public ToolbarDecorator setRemoveActionUpdater(AnActionButtonUpdater updater) {
    removeActionUpdater = updater;
    return this;
  }

  public ToolbarDecorator setToolbarBorder(Border border) {
    toolbarBorder = border;
    return this;
  }

  public ToolbarDecorator disableAddAction() {
    addEnabled = false;
    return this;
  }

  public ToolbarDecorator disableRemoveAction() {
    removeEnabled = false;
    return this;
  }

  public ToolbarDecorator disableUpAction() {
    upEnabled = false;
    return this;
  }

  public ToolbarDecorator disableDownAction() {
    downEnabled = false;
    return this;
  }

  public ToolbarDecorator disableUpDownActions() {
    return disableUpAction().disableDownAction();
  }

  /**
   * Only wraps the component in a scroll pane and builds no toolbar, so the stored actions,
   * updaters, border and disable flags have no effect; the platform adds a toolbar with these
   * buttons.
   */
  public JPanel createPanel() {
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(new JScrollPane(component), BorderLayout.CENTER);
    return panel;
  }
}
