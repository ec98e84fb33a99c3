// Stand-in for the IDE platform's ActionLink: a button drawn as a link that runs its listener when pressed.
package com.intellij.ui.components;

import javax.swing.JButton;
import java.awt.event.ActionListener;

public class ActionLink extends JButton {
  public ActionLink() {
  }

  public ActionLink(String text) {
    super(text);
  }

  public ActionLink(String text, ActionListener listener) {
    super(text);
    if (listener != null) addActionListener(listener);
  }

  public ActionLink withMnemonic(int mnemonic) {
    setMnemonic(mnemonic);
    return this;
  }
}
