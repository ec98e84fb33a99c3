// Stand-in for the IDE platform's JBLoadingPanel: a panel that records whether it is loading and the loading text.
package com.intellij.ui.components;

import javax.swing.JPanel;
import java.awt.LayoutManager;

public class JBLoadingPanel extends JPanel {
  private String loadingText;
  private boolean loading;

  public JBLoadingPanel(LayoutManager manager, com.intellij.openapi.Disposable parent) {
    super(manager);
  }

  public JBLoadingPanel(LayoutManager manager, com.intellij.openapi.Disposable parent, int startDelayMs) {
    super(manager);
  }

  public void setLoadingText(String text) {
    loadingText = text;
  }

  public String getLoadingText() {
    return loadingText;
  }

  public void startLoading() {
    loading = true;
  }

  public void stopLoading() {
    loading = false;
  }

  public boolean isLoading() {
    return loading;
  }
}
