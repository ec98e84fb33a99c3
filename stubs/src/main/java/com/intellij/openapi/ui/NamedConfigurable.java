// Stand-in for the IDE platform's NamedConfigurable: a settings page for one named object, with a name field above its options.
package com.intellij.openapi.ui;

import com.intellij.openapi.options.Configurable;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import java.awt.BorderLayout;

public abstract class NamedConfigurable<T> implements Configurable {
  private final boolean myNameEditable;
  private final Runnable myUpdateTree;
  private final JTextField myNameField = new JTextField();
  private JPanel myWholePanel;
  private JComponent myOptionsComponent;

  protected NamedConfigurable() {
    this(false, null);
  }

  protected NamedConfigurable(boolean isNameEditable, Runnable updateTree) {
    myNameEditable = isNameEditable;
    myUpdateTree = updateTree;
    myNameField.setEditable(isNameEditable);
  }

  public boolean isNameEditable() {
    return myNameEditable;
  }

  public abstract void setDisplayName(String name);

  public abstract T getEditableObject();

  public abstract String getBannerSlogan();

  public abstract JComponent createOptionsPanel();

  public Icon getIcon(boolean expanded) {
    return null;
  }

  public void updateName() {
    myNameField.setText(getDisplayName());
    if (myUpdateTree != null) myUpdateTree.run();
  }

  @Override
  public JComponent createComponent() {
    if (myWholePanel == null) {
      myWholePanel = new JPanel(new BorderLayout());
      JPanel namePanel = new JPanel(new BorderLayout());
      namePanel.add(new JLabel("Name:"), BorderLayout.WEST);
      namePanel.add(myNameField, BorderLayout.CENTER);
      myNameField.setText(getDisplayName());
      myNameField.getDocument().addDocumentListener(new com.intellij.ui.DocumentAdapter() {
        @Override
        protected void textChanged(javax.swing.event.DocumentEvent e) {
          setDisplayName(myNameField.getText());
          if (myUpdateTree != null) myUpdateTree.run();
        }
      });
      myWholePanel.add(namePanel, BorderLayout.NORTH);
      myOptionsComponent = createOptionsPanel();
      if (myOptionsComponent != null) myWholePanel.add(myOptionsComponent, BorderLayout.CENTER);
    }
    return myWholePanel;
  }

  @Override
  public void disposeUIResources() {
    myWholePanel = null;
    myOptionsComponent = null;
  }
}
