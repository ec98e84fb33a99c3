// Stand-in for the IDE platform's CellEditorComponentWithBrowseButton: a table cell editor component wrapping a component with a browse button.
package com.intellij.util.ui;

import com.intellij.openapi.ui.ComponentWithBrowseButton;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.table.TableCellEditor;
import java.awt.BorderLayout;

public class CellEditorComponentWithBrowseButton<Comp extends JComponent> extends JPanel {
  private final ComponentWithBrowseButton<Comp> component;
  private final TableCellEditor editor;

  public CellEditorComponentWithBrowseButton(ComponentWithBrowseButton<Comp> component, TableCellEditor editor) {
    super(new BorderLayout());
    this.component = component;
    this.editor = editor;
    add(component, BorderLayout.CENTER);
  }

  public Comp getChildComponent() {
    return component.getChildComponent();
  }
}
