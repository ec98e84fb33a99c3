// Stand-in for the IDE platform's UiDataProvider: a component that fills a DataSink.
package com.intellij.openapi.actionSystem;

import javax.swing.JComponent;

@FunctionalInterface
public interface UiDataProvider {
  void uiDataSnapshot(DataSink sink);

  static JComponent wrapComponent(JComponent component, UiDataProvider provider) { return component; }
}
