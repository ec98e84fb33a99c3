// Stand-in for the IDE platform's MainMenuPresentationAware: lets an action keep its icon in the main menu.
package com.intellij.openapi.actionSystem.ex;

public interface MainMenuPresentationAware {
  boolean alwaysShowIconInMainMenu();
}
