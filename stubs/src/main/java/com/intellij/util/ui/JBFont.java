// Stand-in for the IDE platform's JBFont: plain dialog fonts.
package com.intellij.util.ui;

import java.awt.Font;

public class JBFont extends Font {
  private JBFont(Font font) {
    super(font);
  }

  public static JBFont create(Font font) {
    return font instanceof JBFont jbFont ? jbFont : new JBFont(font);
  }

  public static JBFont h3() {
    return new JBFont(new Font(Font.DIALOG, Font.PLAIN, 14));
  }

  public JBFont asBold() {
    return new JBFont(deriveFont(Font.BOLD));
  }
}
