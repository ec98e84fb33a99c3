// Stand-in for the IDE platform's LocalPathCellEditor: a table cell editor for a local path with a browse button.
package com.intellij.util.ui;

import com.intellij.openapi.ui.TextFieldWithBrowseButton;

import javax.swing.JTable;
import javax.swing.JTextField;
import java.awt.Component;
import java.awt.event.ActionListener;

/**
 * Each edit builds a fresh text field; browse does nothing here, whereas the platform opens a file
 * chooser.
 */
public class LocalPathCellEditor extends AbstractTableCellEditor {
  protected final com.intellij.openapi.project.Project myProject;
  protected CellEditorComponentWithBrowseButton<JTextField> myComponent;
  private com.intellij.openapi.fileChooser.FileChooserDescriptor fileChooserDescriptor;

  public LocalPathCellEditor() {
    this(null);
  }

  public LocalPathCellEditor(com.intellij.openapi.project.Project project) {
    myProject = project;
  }

  public LocalPathCellEditor fileChooserDescriptor(com.intellij.openapi.fileChooser.FileChooserDescriptor descriptor) {
    fileChooserDescriptor = descriptor;
    return this;
  }

  @Override
  public Object getCellEditorValue() {
    return myComponent == null ? null : myComponent.getChildComponent().getText();
  }

  @Override
  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
    myComponent = new CellEditorComponentWithBrowseButton<>(new TextFieldWithBrowseButton(createActionListener(table)), this);
    myComponent.getChildComponent().setText((String)value);
    return myComponent;
  }

  protected ActionListener createActionListener(JTable table) {
    return e -> {
    };
  }
}
