// Stand-in for the IDE platform's ScalableIconComponent: a component that paints an icon.
package com.intellij.ui.roots;

import javax.swing.Icon;
import javax.swing.JComponent;
import java.awt.Dimension;
import java.awt.Graphics;

public class ScalableIconComponent extends JComponent {
  private final Icon icon;
  private final Icon disabledIcon;

  public ScalableIconComponent(Icon icon) {
    this(icon, null);
  }

  public ScalableIconComponent(Icon icon, Icon disabledIcon) {
    this.icon = icon;
    this.disabledIcon = disabledIcon;
  }

  @Override
  public Dimension getPreferredSize() {
    return icon == null ? new Dimension(0, 0) : new Dimension(icon.getIconWidth(), icon.getIconHeight());
  }

  @Override
  protected void paintComponent(Graphics g) {
    Icon toPaint = isEnabled() || disabledIcon == null ? icon : disabledIcon;
    if (toPaint != null) toPaint.paintIcon(this, g, 0, 0);
  }
}
