// Stand-in for the IDE platform's FragmentedSettingsEditor: a settings editor made of fragments laid out one under another.
package com.intellij.execution.ui;

import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.ui.ValidationInfo;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class FragmentedSettingsEditor<Settings> extends SettingsEditor<Settings> {
  private final Settings mySettings;
  private Collection<SettingsEditorFragment<Settings, ?>> myFragments;

  protected FragmentedSettingsEditor(Settings settings) {
    mySettings = settings;
  }

  protected abstract Collection<SettingsEditorFragment<Settings, ?>> createFragments();

  public Collection<SettingsEditorFragment<Settings, ?>> getFragments() {
    if (myFragments == null) myFragments = new ArrayList<>(createFragments());
    return myFragments;
  }

  @Override
  protected JComponent createEditor() {
    // Fragment components are simply stacked top to bottom; the platform editor builds a richer
    // layout, including a menu to show hidden fragments.
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    for (SettingsEditorFragment<Settings, ?> fragment : getFragments()) {
      JComponent component = fragment.getComponent();
      if (component != null) panel.add(component);
    }
    return panel;
  }

  @Override
  protected void resetEditorFrom(Settings s) {
    for (SettingsEditorFragment<Settings, ?> fragment : getFragments()) {
      fragment.resetFrom(s);
      if (fragment.isRemovable()) fragment.setSelected(fragment.isInitiallyVisible(s));
    }
  }

  @Override
  protected void applyEditorTo(Settings s) {
    for (SettingsEditorFragment<Settings, ?> fragment : getFragments()) {
      fragment.applyEditorTo(s);
    }
  }

  public List<ValidationInfo> validateFragments(Settings s) {
    List<ValidationInfo> result = new ArrayList<>();
    for (SettingsEditorFragment<Settings, ?> fragment : getFragments()) {
      result.addAll(fragment.validate(s));
    }
    return result;
  }
}
