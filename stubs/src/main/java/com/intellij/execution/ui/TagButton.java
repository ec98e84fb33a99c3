// Stand-in for the IDE platform's TagButton: a tag-like button with a close button, shown for a boolean option.
package com.intellij.execution.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.AnActionEvent;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import java.util.function.Consumer;
import java.util.function.Function;

public class TagButton extends JLayeredPane implements Disposable {
  public static final Function<JComponent, JComponent> COMPONENT_VALIDATOR_TAG_PROVIDER =
    c -> c instanceof TagButton tag ? tag.myButton : c;

  protected final JButton myButton;
  protected final JButton myCloseButton;

  /**
   * The action is never stored or run in this stub, and the close button only hides the tag; the
   * platform tag also runs the action when the tag is removed.
   */
  public TagButton(String text, Consumer<? super AnActionEvent> action) {
    myButton = new JButton(text);
    myCloseButton = new JButton("x");
    myCloseButton.addActionListener(e -> setVisible(false));
    add(myButton, JLayeredPane.DEFAULT_LAYER);
    add(myCloseButton, JLayeredPane.POPUP_LAYER);
    layoutButtons();
  }

  public void setToolTip(String toolTip) {
    myButton.setToolTipText(toolTip);
  }

  public String getText() {
    return myButton.getText();
  }

  public void updateButton(String text, Icon icon) {
    myButton.setText(text);
    myButton.setIcon(icon);
    layoutButtons();
  }

  protected void layoutButtons() {
    myButton.setBounds(0, 0, myButton.getPreferredSize().width, myButton.getPreferredSize().height);
    setPreferredSize(myButton.getPreferredSize());
  }

  @Override
  public void dispose() {
  }
}
