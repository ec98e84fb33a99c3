// Stand-in for the IDE platform's AnActionEvent: the data context, presentation, place and input event an action runs with.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;

import java.awt.event.InputEvent;

/**
 * Keeps the four values it is built with; getData and getProject read the data context, and
 * isFromContextMenu checks only the place name.
 */
public class AnActionEvent {
  private final InputEvent myInputEvent;
  private final DataContext myDataContext;
  private final String myPlace;
  private final Presentation myPresentation;

  public AnActionEvent(DataContext dataContext, Presentation presentation, String place, InputEvent inputEvent) {
    myDataContext = dataContext;
    myPresentation = presentation;
    myPlace = place;
    myInputEvent = inputEvent;
  }

  public static AnActionEvent createFromAnAction(AnAction action, InputEvent event, String place, DataContext dataContext) {
    return new AnActionEvent(dataContext, action.getTemplatePresentation().clone(), place, event);
  }

  public static AnActionEvent createFromDataContext(String place, Presentation presentation, DataContext dataContext) {
    return new AnActionEvent(dataContext, presentation == null ? new Presentation() : presentation, place, null);
  }

  public Project getProject() { return getData(CommonDataKeys.PROJECT); }

  public DataContext getDataContext() { return myDataContext; }

  public <T> T getData(DataKey<T> key) { return myDataContext.getData(key); }

  public Presentation getPresentation() { return myPresentation; }

  public String getPlace() { return myPlace; }

  public InputEvent getInputEvent() { return myInputEvent; }

  public boolean isFromContextMenu() { return ActionPlaces.isPopupPlace(myPlace); }
}
