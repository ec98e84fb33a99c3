// Stand-in for the IDE platform's ExpandableTextField: an extendable text field that keeps its line parser and joiner.
package com.intellij.ui.components.fields;

import java.util.List;
import java.util.function.Function;

public class ExpandableTextField extends ExtendableTextField {
  private final Function<? super String, ? extends List<String>> parser;
  private final Function<? super List<String>, String> joiner;

  public ExpandableTextField() {
    this(text -> List.of(text.split("\n")), lines -> String.join("\n", lines));
  }

  public ExpandableTextField(Function<? super String, ? extends List<String>> parser, Function<? super List<String>, String> joiner) {
    this.parser = parser;
    this.joiner = joiner;
  }
}
