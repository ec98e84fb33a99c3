// Stand-in for the IDE platform's PresentationData: the text, location, tooltip, icon and coloured fragments of a tree node.
package com.intellij.ide.projectView;

import com.intellij.navigation.ItemPresentation;
import com.intellij.ui.SimpleTextAttributes;

import javax.swing.Icon;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PresentationData implements ItemPresentation {
  private String presentableText;
  private String locationString;
  private String tooltip;
  private Icon icon;
  private final List<String> coloredText = new ArrayList<>();

  public PresentationData() {
  }

  /**
   * attributesKey is ignored here; the platform uses it for the text colours.
   */
  public PresentationData(String presentableText, String locationString, Icon icon, Object attributesKey) {
    this.presentableText = presentableText;
    this.locationString = locationString;
    this.icon = icon;
  }

  @Override
  public String getPresentableText() {
    if (presentableText == null && !coloredText.isEmpty()) return String.join("", coloredText);
    return presentableText;
  }

  public void setPresentableText(String presentableText) {
    this.presentableText = presentableText;
  }

  @Override
  public String getLocationString() {
    return locationString;
  }

  public void setLocationString(String locationString) {
    this.locationString = locationString;
  }

  public String getTooltip() {
    return tooltip;
  }

  public void setTooltip(String tooltip) {
    this.tooltip = tooltip;
  }

  @Override
  public Icon getIcon(boolean unused) {
    return icon;
  }

  public Icon getIcon() {
    return icon;
  }

  public void setIcon(Icon icon) {
    this.icon = icon;
  }

  /**
   * The attributes are dropped and only the text is kept, unlike the platform, which keeps each
   * fragment with its attributes.
   */
  public void addText(String text, SimpleTextAttributes attributes) {
    coloredText.add(text);
  }

  public List<String> getColoredText() {
    return Collections.unmodifiableList(coloredText);
  }

  @Override
  public String toString() {
    return getPresentableText();
  }
}
