// Stand-in for the IDE platform's ExtendableTextField: a text field keeping a list of icon extensions.
package com.intellij.ui.components.fields;

import com.intellij.ui.components.JBTextField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExtendableTextField extends JBTextField implements ExtendableTextComponent {
  /**
   * Only listed; these icons are not painted or clickable, unlike the platform's field.
   */
  private final List<Extension> extensions = new ArrayList<>();

  public ExtendableTextField() {
    super();
  }

  public ExtendableTextField(int columns) {
    super(columns);
  }

  @Override
  public List<Extension> getExtensions() {
    return Collections.unmodifiableList(extensions);
  }

  @Override
  public void addExtension(Extension extension) {
    if (!extensions.contains(extension)) extensions.add(extension);
  }

  @Override
  public void removeExtension(Extension extension) {
    extensions.remove(extension);
  }
}
