// Stand-in for the IDE platform's PopupFactoryImpl: makes list and action popups; a shown balloon hands its text to Notifications.Bus.
package com.intellij.ui.popup;

import com.intellij.codeInsight.hint.HintUtil;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.openapi.ui.popup.Balloon;
import com.intellij.openapi.ui.popup.BalloonBuilder;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.openapi.ui.popup.ListPopupStep;
import com.intellij.openapi.ui.popup.PopupStep;
import com.intellij.openapi.ui.popup.util.BaseListPopupStep;
import com.intellij.ui.SimpleColoredComponent;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.ui.popup.list.ListPopupImpl;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.text.JTextComponent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PopupFactoryImpl extends JBPopupFactory {
  @Override
  public ListPopup createActionGroupPopup(String title,
                                          com.intellij.openapi.actionSystem.ActionGroup actionGroup,
                                          com.intellij.openapi.actionSystem.DataContext dataContext,
                                          ActionSelectionAid aid,
                                          boolean showDisabledActions) {
    // The aid and showDisabledActions arguments are ignored, unlike the platform's factory, which
    // numbers items or shows disabled actions as they ask.
    return new ActionGroupPopup(null, title, actionGroup, dataContext, "popup",
                                new com.intellij.openapi.actionSystem.impl.PresentationFactory(), ActionPopupOptions.empty(), null);
  }

  @Override
  public ListPopup createListPopup(ListPopupStep<?> step) {
    return new ListPopupImpl(null, step);
  }

  @Override
  public BalloonBuilder createBalloonBuilder(JComponent content) {
    return new PlainBalloonBuilder(content);
  }

  @Override
  public RelativePoint guessBestPopupLocation(com.intellij.openapi.editor.Editor editor) {
    // Always a fixed origin with no component; the platform's factory places the popup near the
    // editor's caret.
    return new RelativePoint((Component)null, new Point(0, 0));
  }

  public static class ActionGroupPopup extends ListPopupImpl {
    public ActionGroupPopup(JBPopup parentPopup,
                            String title,
                            com.intellij.openapi.actionSystem.ActionGroup actionGroup,
                            com.intellij.openapi.actionSystem.DataContext dataContext,
                            String place,
                            com.intellij.openapi.actionSystem.impl.PresentationFactory presentationFactory,
                            ActionPopupOptions options,
                            Runnable disposeCallback) {
      // The parent popup, options and dispose callback are dropped; the callback is never run.
      super(null, new ActionStep(title, actionGroup, dataContext, place, presentationFactory));
    }
  }

  private static final class ActionStep extends BaseListPopupStep<com.intellij.openapi.actionSystem.AnAction> {
    private final com.intellij.openapi.actionSystem.DataContext dataContext;
    private final String place;
    private final com.intellij.openapi.actionSystem.impl.PresentationFactory presentationFactory;

    ActionStep(String title,
               com.intellij.openapi.actionSystem.ActionGroup group,
               com.intellij.openapi.actionSystem.DataContext dataContext,
               String place,
               com.intellij.openapi.actionSystem.impl.PresentationFactory presentationFactory) {
      super(title, actions(group));
      this.dataContext = dataContext;
      this.place = place;
      this.presentationFactory = presentationFactory;
    }

    private static List<com.intellij.openapi.actionSystem.AnAction> actions(com.intellij.openapi.actionSystem.ActionGroup group) {
      List<com.intellij.openapi.actionSystem.AnAction> result = new ArrayList<>();
      for (com.intellij.openapi.actionSystem.AnAction action : group.getChildren(null)) {
        // Separators are left out, where the platform's popup shows them as dividers between
        // items.
        if (!(action instanceof com.intellij.openapi.actionSystem.Separator)) result.add(action);
      }
      return result;
    }

    @Override
    public String getTextFor(com.intellij.openapi.actionSystem.AnAction value) {
      // No action update runs before this, unlike the platform's popup, so a null text falls back
      // to String.valueOf.
      String text = presentationFactory.getPresentation(value).getText();
      return text != null ? text : String.valueOf(value);
    }

    @Override
    public PopupStep<?> onChosen(com.intellij.openapi.actionSystem.AnAction selectedValue, boolean finalChoice) {
      return doFinalStep(() -> selectedValue.actionPerformed(
        com.intellij.openapi.actionSystem.AnActionEvent.createFromDataContext(place, presentationFactory.getPresentation(selectedValue), dataContext)));
    }
  }

  private static final class PlainBalloonBuilder implements BalloonBuilder {
    private final JComponent content;
    private Color fillColor;

    PlainBalloonBuilder(JComponent content) {
      this.content = content;
    }

    @Override
    public BalloonBuilder setFillColor(Color color) {
      fillColor = color;
      return this;
    }

    @Override
    public Balloon createBalloon() {
      return new PlainBalloon(content, HintUtil.getErrorColor().equals(fillColor) ? NotificationType.ERROR : NotificationType.INFORMATION);
    }
  }

  private static final class PlainBalloon implements Balloon {
    private final JComponent content;
    private final NotificationType type;
    private boolean disposed;

    PlainBalloon(JComponent content, NotificationType type) {
      this.content = content;
      this.type = type;
    }

    @Override
    public void show(RelativePoint target, Position preferredPosition) {
      Notifications.Bus.notify(new Notification("Balloon", "", textOf(content), type));
    }

    @Override
    public void hide() {
      dispose();
    }

    @Override
    public boolean isDisposed() {
      return disposed;
    }

    @Override
    public void dispose() {
      disposed = true;
    }
  }

  static String textOf(Component component) {
    if (component instanceof HintUtil.HintLabel) return ((HintUtil.HintLabel)component).getText();
    if (component instanceof JLabel) return ((JLabel)component).getText();
    if (component instanceof JTextComponent) return ((JTextComponent)component).getText();
    if (component instanceof SimpleColoredComponent) return component.toString();
    StringBuilder result = new StringBuilder();
    if (component instanceof Container) {
      for (Component child : ((Container)component).getComponents()) {
        String text = textOf(child);
        if (text != null && !text.isEmpty()) {
          if (result.length() > 0) result.append(' ');
          result.append(text);
        }
      }
    }
    return result.toString();
  }
}
