// Stand-in for the IDE platform's SettingsEditorFragment: one part of a fragmented settings editor, with its component, reset/apply and shown/hidden state.
package com.intellij.execution.ui;

import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.ui.ValidationInfo;

import javax.swing.JComponent;
import java.util.Collections;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;

public class SettingsEditorFragment<Settings, C extends JComponent> extends SettingsEditor<Settings> {
  private final String myId;
  private final String myName;
  private final String myGroup;
  protected C myComponent;
  private final BiConsumer<? super Settings, ? super C> myReset;
  private final BiConsumer<? super Settings, ? super C> myApply;
  private final Predicate<? super Settings> myInitialSelection;
  private int myCommandLinePosition;
  private boolean myRemovable = true;
  private String myHint;
  private String myActionHint;
  private String myActionDescription;
  private Function<? super Settings, ? extends List<ValidationInfo>> myValidation;
  private Function<? super C, ? extends JComponent> myEditorGetter;

  public SettingsEditorFragment(String id, String name, String group, C component, int commandLinePosition,
                                BiConsumer<? super Settings, ? super C> reset, BiConsumer<? super Settings, ? super C> apply,
                                Predicate<? super Settings> initialSelection) {
    myId = id;
    myName = name;
    myGroup = group;
    myComponent = component;
    myCommandLinePosition = commandLinePosition;
    myReset = reset;
    myApply = apply;
    myInitialSelection = initialSelection;
  }

  public SettingsEditorFragment(String id, String name, String group, C component,
                                BiConsumer<? super Settings, ? super C> reset, BiConsumer<? super Settings, ? super C> apply,
                                Predicate<? super Settings> initialSelection) {
    this(id, name, group, component, 0, reset, apply, initialSelection);
  }

  public String getId() {
    return myId;
  }

  public String getName() {
    return myName;
  }

  public String getGroup() {
    return myGroup;
  }

  public C component() {
    return myComponent;
  }

  public JComponent getEditorComponent() {
    return myEditorGetter != null ? myEditorGetter.apply(component()) : component();
  }

  public void setEditorGetter(Function<? super C, ? extends JComponent> editorGetter) {
    myEditorGetter = editorGetter;
  }

  public boolean isSelected() {
    C component = component();
    return component != null && component.isVisible();
  }

  public void setSelected(boolean selected) {
    C component = component();
    if (component != null) component.setVisible(selected);
  }

  public void toggle(boolean selected) {
    setSelected(selected);
  }

  public boolean isInitiallyVisible(Settings settings) {
    return myInitialSelection == null || myInitialSelection.test(settings);
  }

  public boolean isRemovable() {
    return myRemovable;
  }

  public void setRemovable(boolean removable) {
    myRemovable = removable;
  }

  public int getCommandLinePosition() {
    return myCommandLinePosition;
  }

  public void setCommandLinePosition(int commandLinePosition) {
    myCommandLinePosition = commandLinePosition;
  }

  public String getHint() {
    return myHint;
  }

  public void setHint(String hint) {
    myHint = hint;
  }

  public String getActionHint() {
    return myActionHint;
  }

  public void setActionHint(String actionHint) {
    myActionHint = actionHint;
  }

  public String getActionDescription() {
    return myActionDescription;
  }

  public void setActionDescription(String actionDescription) {
    myActionDescription = actionDescription;
  }

  public void setValidation(Function<? super Settings, ? extends List<ValidationInfo>> validation) {
    myValidation = validation;
  }

  public List<ValidationInfo> validate(Settings settings) {
    return myValidation != null && isSelected() ? myValidation.apply(settings) : Collections.emptyList();
  }

  @Override
  protected void resetEditorFrom(Settings s) {
    if (myReset != null) myReset.accept(s, component());
  }

  @Override
  protected void applyEditorTo(Settings s) {
    if (myApply != null) myApply.accept(s, component());
  }

  @Override
  protected JComponent createEditor() {
    return component();
  }
}
