// Stand-in for the IDE platform's NestedGroupFragment: a fragment that holds child fragments and resets/applies them together.
package com.intellij.execution.ui;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import java.util.List;
import java.util.function.Predicate;

public abstract class NestedGroupFragment<S> extends SettingsEditorFragment<S, JComponent> {
  private List<SettingsEditorFragment<S, ?>> myChildren;

  protected NestedGroupFragment(String id, String name, String group, Predicate<? super S> initialSelection) {
    super(id, name, group, null, null, null, initialSelection);
  }

  protected abstract List<SettingsEditorFragment<S, ?>> createChildren();

  public List<SettingsEditorFragment<S, ?>> getChildren() {
    if (myChildren == null) myChildren = createChildren();
    return myChildren;
  }

  public String getChildrenGroupName() {
    return getName();
  }

  @Override
  public JComponent component() {
    if (myComponent == null) {
      JPanel panel = new JPanel();
      panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
      myComponent = panel;
      for (SettingsEditorFragment<S, ?> child : getChildren()) {
        panel.add(child.getComponent());
      }
    }
    return myComponent;
  }

  @Override
  protected JComponent createEditor() {
    return component();
  }

  @Override
  protected void resetEditorFrom(S s) {
    for (SettingsEditorFragment<S, ?> child : getChildren()) {
      child.resetFrom(s);
      if (child.isRemovable()) child.setSelected(child.isInitiallyVisible(s));
    }
  }

  /** The group's own checks, then its children's. */
  @Override
  public List<com.intellij.openapi.ui.ValidationInfo> validate(S s) {
    List<com.intellij.openapi.ui.ValidationInfo> result = new java.util.ArrayList<>(super.validate(s));
    for (SettingsEditorFragment<S, ?> child : getChildren()) {
      result.addAll(child.validate(s));
    }
    return result;
  }

  @Override
  protected void applyEditorTo(S s) {
    for (SettingsEditorFragment<S, ?> child : getChildren()) {
      child.applyEditorTo(s);
    }
  }
}
