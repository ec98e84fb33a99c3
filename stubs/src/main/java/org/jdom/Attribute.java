// Stand-in for the XML Attribute of the jdom library the IDE platform bundles: a name and a value.
package org.jdom;

import org.jetbrains.annotations.NotNull;

public class Attribute {
  private final String myName;
  private final String myValue;

  public Attribute(@NotNull String name, @NotNull String value) {
    myName = name;
    myValue = value;
  }

  public @NotNull String getName() {
    return myName;
  }

  public @NotNull String getValue() {
    return myValue;
  }
}
