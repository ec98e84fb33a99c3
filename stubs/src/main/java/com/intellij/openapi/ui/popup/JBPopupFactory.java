// Stand-in for the IDE platform's JBPopupFactory: creates popups and balloons.
package com.intellij.openapi.ui.popup;

import com.intellij.ui.awt.RelativePoint;
import com.intellij.ui.popup.PopupFactoryImpl;

import javax.swing.JComponent;

public abstract class JBPopupFactory {
  /**
   * Made once here as a fixed instance, where the platform looks the factory up as an application
   * service.
   */
  private static final JBPopupFactory INSTANCE = new PopupFactoryImpl();

  public static JBPopupFactory getInstance() {
    return INSTANCE;
  }

  public enum ActionSelectionAid {
    NUMBERING, ALPHA_NUMBERING, SPEEDSEARCH, MNEMONICS
  }

  public abstract ListPopup createActionGroupPopup(String title,
                                                   com.intellij.openapi.actionSystem.ActionGroup actionGroup,
                                                   com.intellij.openapi.actionSystem.DataContext dataContext,
                                                   ActionSelectionAid aid,
                                                   boolean showDisabledActions);

  public abstract ListPopup createListPopup(ListPopupStep<?> step);

  public abstract BalloonBuilder createBalloonBuilder(JComponent content);

  public abstract RelativePoint guessBestPopupLocation(com.intellij.openapi.editor.Editor editor);
}
