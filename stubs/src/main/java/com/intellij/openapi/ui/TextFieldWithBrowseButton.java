// Stand-in for the IDE platform's TextFieldWithBrowseButton: a text field with a browse button.
package com.intellij.openapi.ui;

import javax.swing.JTextField;
import java.awt.event.ActionListener;

public class TextFieldWithBrowseButton extends ComponentWithBrowseButton<JTextField> implements com.intellij.ui.TextAccessor {
  public TextFieldWithBrowseButton() {
    this(new JTextField(), null);
  }

  public TextFieldWithBrowseButton(JTextField field) {
    this(field, null);
  }

  public TextFieldWithBrowseButton(ActionListener browseActionListener) {
    this(new JTextField(), browseActionListener);
  }

  public TextFieldWithBrowseButton(JTextField field, ActionListener browseActionListener) {
    super(field, browseActionListener);
  }

  public JTextField getTextField() {
    return getChildComponent();
  }

  @Override
  public String getText() {
    return getTextField().getText();
  }

  @Override
  public void setText(String text) {
    getTextField().setText(text);
  }

  public boolean isEditable() {
    return getTextField().isEditable();
  }

  public void setEditable(boolean editable) {
    getTextField().setEditable(editable);
  }

  public void addBrowseFolderListener(com.intellij.openapi.project.Project project,
                                      com.intellij.openapi.fileChooser.FileChooserDescriptor fileChooserDescriptor) {
    addBrowseFolderListener(project, fileChooserDescriptor, TextComponentAccessor.TEXT_FIELD_WHOLE_TEXT);
  }

  public void installPathCompletion(com.intellij.openapi.fileChooser.FileChooserDescriptor fileChooserDescriptor) {
    installPathCompletion(fileChooserDescriptor, null);
  }

  /**
   * Does nothing in this stub, unlike the platform, which adds file path completion to the text
   * field.
   */
  public void installPathCompletion(com.intellij.openapi.fileChooser.FileChooserDescriptor fileChooserDescriptor,
                                    com.intellij.openapi.Disposable parent) {
  }
}
