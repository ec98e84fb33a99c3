// Stand-in for the IDE platform's SimpleColoredComponent: keeps text fragments (with attributes and tags) and an icon, and paints them as plain text.
package com.intellij.ui;

import javax.swing.Icon;
import javax.swing.JComponent;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

public class SimpleColoredComponent extends JComponent implements ColoredTextContainer {
  private final List<String> fragments = new ArrayList<>();
  private final List<SimpleTextAttributes> attributes = new ArrayList<>();
  private final List<Object> tags = new ArrayList<>();
  private Icon icon;
  private Insets ipad = new Insets(1, 2, 1, 2);
  /**
   * Stored but never painted, while the platform draws a focus border when it is set.
   */
  private boolean paintFocusBorder;
  private int iconTextGap = 2;

  public SimpleColoredComponent() {
    setOpaque(true);
  }

  public final void append(String fragment) {
    append(fragment, SimpleTextAttributes.REGULAR_ATTRIBUTES);
  }

  @Override
  public void append(String fragment, SimpleTextAttributes attributes) {
    append(fragment, attributes, null);
  }

  @Override
  public void append(String fragment, SimpleTextAttributes attributes, Object tag) {
    fragments.add(fragment);
    this.attributes.add(attributes);
    tags.add(tag);
    revalidate();
    repaint();
  }

  public void clear() {
    fragments.clear();
    attributes.clear();
    tags.clear();
    icon = null;
    repaint();
  }

  public Icon getIcon() {
    return icon;
  }

  @Override
  public void setIcon(Icon icon) {
    this.icon = icon;
    repaint();
  }

  public Insets getIpad() {
    return ipad;
  }

  public void setIpad(Insets ipad) {
    this.ipad = ipad;
  }

  public boolean getPaintFocusBorder() {
    return paintFocusBorder;
  }

  public void setPaintFocusBorder(boolean paintFocusBorder) {
    this.paintFocusBorder = paintFocusBorder;
  }

  public int getIconTextGap() {
    return iconTextGap;
  }

  public void setIconTextGap(int iconTextGap) {
    this.iconTextGap = iconTextGap;
  }

  /**
   * mainOnly is ignored and all fragments are joined, while the platform can return only the
   * main-text fragments.
   */
  public CharSequence getCharSequence(boolean mainOnly) {
    return String.join("", fragments);
  }

  public Object getFragmentTagAt(int x) {
    FontMetrics metrics = getFontMetrics(fontOrDefault());
    int offset = ipad.left + (icon == null ? 0 : icon.getIconWidth() + iconTextGap);
    for (int i = 0; i < fragments.size(); i++) {
      int width = metrics.stringWidth(fragments.get(i));
      if (x >= offset && x < offset + width) return tags.get(i);
      offset += width;
    }
    return null;
  }

  private Font fontOrDefault() {
    Font font = getFont();
    return font != null ? font : new Font(Font.DIALOG, Font.PLAIN, 12);
  }

  @Override
  public Dimension getPreferredSize() {
    if (isPreferredSizeSet()) return super.getPreferredSize();
    FontMetrics metrics = getFontMetrics(fontOrDefault());
    int width = ipad.left + ipad.right + metrics.stringWidth(String.join("", fragments));
    int height = metrics.getHeight();
    if (icon != null) {
      width += icon.getIconWidth() + iconTextGap;
      height = Math.max(height, icon.getIconHeight());
    }
    Insets insets = getInsets();
    return new Dimension(width + insets.left + insets.right, height + ipad.top + ipad.bottom + insets.top + insets.bottom);
  }

  @Override
  protected void paintComponent(Graphics g) {
    if (isOpaque() && getBackground() != null) {
      g.setColor(getBackground());
      g.fillRect(0, 0, getWidth(), getHeight());
    }
    int x = ipad.left;
    if (icon != null) {
      icon.paintIcon(this, g, x, ipad.top);
      x += icon.getIconWidth() + iconTextGap;
    }
    Font font = fontOrDefault();
    FontMetrics metrics = getFontMetrics(font);
    int y = ipad.top + metrics.getAscent();
    for (int i = 0; i < fragments.size(); i++) {
      SimpleTextAttributes attrs = attributes.get(i);
      g.setFont(font.deriveFont(attrs == null ? Font.PLAIN : attrs.getStyle()));
      g.setColor(attrs != null && attrs.getFgColor() != null ? attrs.getFgColor() : getForeground());
      g.drawString(fragments.get(i), x, y);
      x += metrics.stringWidth(fragments.get(i));
    }
  }

  @Override
  public String toString() {
    return getCharSequence(false).toString();
  }
}
