// Stand-in for the IDE platform's PresentationFactory: one presentation per action, copied from its template.
package com.intellij.openapi.actionSystem.impl;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.Presentation;

import java.util.Map;
import java.util.WeakHashMap;

public class PresentationFactory {
  private final Map<AnAction, Presentation> myPresentations = new WeakHashMap<>();

  public synchronized Presentation getPresentation(AnAction action) {
    return myPresentations.computeIfAbsent(action, a -> a.getTemplatePresentation().clone());
  }
}
