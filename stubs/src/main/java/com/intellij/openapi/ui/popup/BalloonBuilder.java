// Stand-in for the IDE platform's BalloonBuilder: configures and creates a balloon.
package com.intellij.openapi.ui.popup;

import java.awt.Color;

public interface BalloonBuilder {
  BalloonBuilder setFillColor(Color color);

  Balloon createBalloon();
}
