// Stand-in for the IDE platform's ActionButton: a button component for one action.
package com.intellij.openapi.actionSystem.impl;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.util.Key;

import javax.swing.JComponent;
import java.awt.Dimension;

/**
 * Paints nothing and reacts to no clicks, unlike the platform's button, which draws the
 * presentation's icon and performs the action when pressed.
 */
public class ActionButton extends JComponent {
  public static final Key<Boolean> HIDE_DROPDOWN_ICON = Key.create("HIDE_DROPDOWN_ICON");

  private final AnAction myAction;
  private final Presentation myPresentation;
  private final String myPlace;

  public ActionButton(AnAction action, Presentation presentation, String place, Dimension minimumSize) {
    myAction = action;
    myPresentation = presentation;
    myPlace = place;
    if (minimumSize != null) setMinimumSize(minimumSize);
  }

  public AnAction getAction() { return myAction; }

  public Presentation getPresentation() { return myPresentation; }

  public String getPlace() { return myPlace; }
}
