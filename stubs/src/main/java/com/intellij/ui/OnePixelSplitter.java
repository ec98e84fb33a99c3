// Stand-in for the IDE platform's OnePixelSplitter: a JSplitPane with a proportion.
package com.intellij.ui;

import javax.swing.JComponent;
import javax.swing.JSplitPane;

public class OnePixelSplitter extends JSplitPane {
  public OnePixelSplitter(boolean vertical, float proportion) {
    super(vertical ? JSplitPane.VERTICAL_SPLIT : JSplitPane.HORIZONTAL_SPLIT);
    // Resize weight only shares out extra space when resizing, so unlike the platform splitter,
    // the proportion does not place the divider.
    setResizeWeight(proportion);
    setDividerSize(1);
  }

  public JComponent getFirstComponent() {
    return (JComponent)(getOrientation() == VERTICAL_SPLIT ? getTopComponent() : getLeftComponent());
  }

  public void setFirstComponent(JComponent component) {
    if (getOrientation() == VERTICAL_SPLIT) setTopComponent(component); else setLeftComponent(component);
  }

  public JComponent getSecondComponent() {
    return (JComponent)(getOrientation() == VERTICAL_SPLIT ? getBottomComponent() : getRightComponent());
  }

  public void setSecondComponent(JComponent component) {
    if (getOrientation() == VERTICAL_SPLIT) setBottomComponent(component); else setRightComponent(component);
  }

  public float getProportion() {
    return (float)getResizeWeight();
  }

  public void setProportion(float proportion) {
    setResizeWeight(proportion);
  }
}
