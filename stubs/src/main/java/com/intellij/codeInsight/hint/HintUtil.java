// Stand-in for the IDE platform's HintUtil: hint colours and labels whose text can be read back.
package com.intellij.codeInsight.hint;

import com.intellij.ui.HintHint;
import com.intellij.ui.SimpleColoredComponent;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.awt.Color;

public final class HintUtil {
  private static final Color ERROR_COLOR = new Color(0xFF, 0xDC, 0xDC);

  private HintUtil() {
  }

  public static Color getErrorColor() {
    return ERROR_COLOR;
  }

  public static JComponent createErrorLabel(String text) {
    return createLabel(text, null, ERROR_COLOR, new HintHint());
  }

  public static HintLabel createLabel(String text, Icon icon, Color color, HintHint hintHint) {
    HintLabel label = new HintLabel();
    label.setText(text, hintHint);
    label.setIcon(icon);
    label.setBackground(color);
    return label;
  }

  public static class HintLabel extends JPanel {
    private final JLabel icon = new JLabel();
    private JComponent textComponent;

    public HintLabel() {
      super(new BorderLayout());
      add(icon, BorderLayout.WEST);
    }

    public void setText(String text, HintHint hintHint) {
      // hintHint is ignored and the text goes into a plain JLabel, while the platform's HintLabel
      // shows it as HTML in an editor pane.
      setTextComponent(new JLabel(text));
    }

    public void setText(SimpleColoredComponent component) {
      setTextComponent(component);
    }

    private void setTextComponent(JComponent component) {
      if (textComponent != null) remove(textComponent);
      textComponent = component;
      add(component, BorderLayout.CENTER);
      revalidate();
    }

    public String getText() {
      if (textComponent instanceof JLabel) return ((JLabel)textComponent).getText();
      return textComponent == null ? "" : textComponent.toString();
    }

    public void setIcon(Icon icon) {
      this.icon.setIcon(icon);
    }
  }
}
