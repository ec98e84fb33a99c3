// Stand-in for the IDE platform's LabeledComponent: a panel with a label and a component.
package com.intellij.openapi.ui;

import com.intellij.ui.PanelWithAnchor;
import com.intellij.ui.components.JBLabel;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;

public class LabeledComponent<Comp extends JComponent> extends JPanel implements PanelWithAnchor {
  private final JBLabel label = new JBLabel();
  private Comp component;
  private String labelLocation = BorderLayout.NORTH;
  private JComponent anchor;

  public LabeledComponent() {
    super(new BorderLayout());
    add(label, labelLocation);
  }

  public static <Comp extends JComponent> LabeledComponent<Comp> create(Comp component, String text) {
    LabeledComponent<Comp> result = new LabeledComponent<>();
    result.setComponent(component);
    result.setText(text);
    return result;
  }

  public static <Comp extends JComponent> LabeledComponent<Comp> create(Comp component, String text, String labelConstraint) {
    LabeledComponent<Comp> result = create(component, text);
    result.setLabelLocation(labelConstraint);
    return result;
  }

  public Comp getComponent() {
    return component;
  }

  public void setComponent(Comp component) {
    if (this.component != null) remove(this.component);
    this.component = component;
    if (component != null) {
      add(component, BorderLayout.CENTER);
      label.setLabelFor(component);
    }
  }

  public JBLabel getLabel() {
    return label;
  }

  public String getText() {
    return label.getText();
  }

  /**
   * The text is set exactly as given. The platform's version also reads a mnemonic marked with an
   * ampersand.
   */
  public void setText(String text) {
    label.setText(text);
  }

  public String getLabelLocation() {
    return labelLocation;
  }

  public void setLabelLocation(String borderConstraint) {
    labelLocation = borderConstraint;
    remove(label);
    add(label, borderConstraint);
  }

  @Override
  public JComponent getAnchor() {
    return anchor;
  }

  @Override
  public void setAnchor(JComponent anchor) {
    this.anchor = anchor;
    label.setAnchor(anchor);
  }
}
