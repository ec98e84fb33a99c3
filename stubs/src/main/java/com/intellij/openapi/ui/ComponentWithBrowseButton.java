// Stand-in for the IDE platform's ComponentWithBrowseButton: a panel holding a component and a browse button that fires the action listeners.
package com.intellij.openapi.ui;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ComponentWithBrowseButton<Comp extends JComponent> extends JPanel implements com.intellij.openapi.Disposable {
  private final Comp component;
  private final JButton button = new JButton("...");
  private int textFieldPreferredWidth;

  public ComponentWithBrowseButton(Comp component, ActionListener browseActionListener) {
    super(new BorderLayout());
    this.component = component;
    add(component, BorderLayout.CENTER);
    add(button, BorderLayout.EAST);
    if (browseActionListener != null) button.addActionListener(browseActionListener);
  }

  public final Comp getChildComponent() {
    return component;
  }

  public int getTextFieldPreferredWidth() {
    return textFieldPreferredWidth;
  }

  public void setTextFieldPreferredWidth(int charCount) {
    textFieldPreferredWidth = charCount;
    if (component instanceof javax.swing.JTextField field) field.setColumns(charCount);
  }

  public JButton getButton() {
    return button;
  }

  public void addActionListener(ActionListener listener) {
    button.addActionListener(listener);
  }

  public void removeActionListener(ActionListener listener) {
    button.removeActionListener(listener);
  }

  public void addBrowseFolderListener(com.intellij.openapi.project.Project project,
                                      com.intellij.openapi.fileChooser.FileChooserDescriptor fileChooserDescriptor,
                                      TextComponentAccessor<? super Comp> accessor) {
    addActionListener(new BrowseFolderActionListener<>(this, project, fileChooserDescriptor, accessor));
  }

  /**
   * Both icons are null here; the platform class returns its browse-button icons.
   */
  public Icon getDefaultIcon() {
    return null;
  }

  public Icon getHoveredIcon() {
    return null;
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    component.setEnabled(enabled);
    button.setEnabled(enabled);
  }

  @Override
  public void dispose() {
  }

  public static class BrowseFolderActionListener<T extends JComponent> extends BrowseFolderRunnable<T> implements ActionListener {
    public BrowseFolderActionListener(ComponentWithBrowseButton<T> textField,
                                      com.intellij.openapi.project.Project project,
                                      com.intellij.openapi.fileChooser.FileChooserDescriptor fileChooserDescriptor,
                                      TextComponentAccessor<? super T> accessor) {
      super(project, fileChooserDescriptor, textField.getChildComponent(), accessor);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      run();
    }
  }
}
