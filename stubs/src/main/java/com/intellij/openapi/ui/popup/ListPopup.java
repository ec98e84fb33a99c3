// Stand-in for the IDE platform's ListPopup: a popup showing a list step.
package com.intellij.openapi.ui.popup;

public interface ListPopup extends JBPopup {
  ListPopupStep<?> getListStep();

  void setHandleAutoSelectionBeforeShow(boolean autoHandle);
}
