// Stand-in for the IDE platform's UserActivityWatcher: listens to text, button, combo box and list changes in registered components (and in those added to them later) and tells its listeners.
package com.intellij.ui;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;
import java.awt.Component;
import java.awt.Container;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UserActivityWatcher {
  private final List<UserActivityListener> listeners = new CopyOnWriteArrayList<>();

  public void addUserActivityListener(UserActivityListener listener) {
    listeners.add(listener);
  }

  public void addUserActivityListener(UserActivityListener listener, com.intellij.openapi.Disposable parentDisposable) {
    listeners.add(listener);
    com.intellij.openapi.util.Disposer.register(parentDisposable, () -> listeners.remove(listener));
  }

  protected void fireUIChanged() {
    for (UserActivityListener listener : listeners) {
      listener.stateChanged();
    }
  }

  /**
   * Covers only text components, buttons, combo boxes and lists; the platform watcher also follows
   * tables, trees, spinners and UserActivityProviderComponent instances, which are ignored here.
   */
  public void register(Component component) {
    if (component instanceof JTextComponent) {
      ((JTextComponent)component).getDocument().addDocumentListener(new DocumentListener() {
        @Override
        public void insertUpdate(DocumentEvent e) {
          fireUIChanged();
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
          fireUIChanged();
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
          fireUIChanged();
        }
      });
    }
    else if (component instanceof AbstractButton) {
      ((AbstractButton)component).addItemListener(e -> fireUIChanged());
    }
    else if (component instanceof JComboBox) {
      ((JComboBox<?>)component).addItemListener(e -> fireUIChanged());
    }
    else if (component instanceof JList) {
      ((JList<?>)component).addListSelectionListener(e -> fireUIChanged());
    }
    if (component instanceof Container && !(component instanceof JComboBox)) {
      for (Component child : ((Container)component).getComponents()) {
        register(child);
      }
      // Components added later are watched too.
      ((Container)component).addContainerListener(new java.awt.event.ContainerAdapter() {
        @Override
        public void componentAdded(java.awt.event.ContainerEvent e) {
          register(e.getChild());
        }
      });
    }
  }
}
