// Stand-in for the IDE platform's Configurable: a settings page with a component and apply/reset.
package com.intellij.openapi.options;

import javax.swing.JComponent;

public interface Configurable {
  String getDisplayName();

  default String getHelpTopic() {
    return null;
  }

  JComponent createComponent();

  boolean isModified();

  void apply() throws ConfigurationException;

  default void reset() {
  }

  default void disposeUIResources() {
  }

  default JComponent getPreferredFocusedComponent() {
    return null;
  }
}
