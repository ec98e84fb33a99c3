// Stand-in for the IDE platform's Balloon: a balloon hint shown at a point.
package com.intellij.openapi.ui.popup;

import com.intellij.ui.awt.RelativePoint;

public interface Balloon extends com.intellij.openapi.Disposable {
  enum Position {
    below, above, atLeft, atRight
  }

  void show(RelativePoint target, Position preferredPosition);

  void hide();

  boolean isDisposed();
}
