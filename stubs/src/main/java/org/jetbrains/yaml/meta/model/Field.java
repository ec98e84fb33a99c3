// Stand-in for the YAML plug-in's Field: a named field of a meta type, with its type and flags.
package org.jetbrains.yaml.meta.model;

import org.jetbrains.annotations.NotNull;

public class Field {
  private final String myName;
  private final YamlMetaType myMainType;
  private boolean myRequired;
  private boolean myMany;
  private boolean myAnyNameAllowed;
  private boolean myEmptyValueAllowed = true;

  public Field(@NotNull String name, @NotNull YamlMetaType mainType) {
    myName = name;
    myMainType = mainType;
  }

  public @NotNull String getName() {
    return myName;
  }

  public @NotNull YamlMetaType getDefaultType() {
    return myMainType;
  }

  public @NotNull Field setRequired() {
    myRequired = true;
    return this;
  }

  public @NotNull Field withMultiplicityMany() {
    myMany = true;
    return this;
  }

  public @NotNull Field withAnyName() {
    myAnyNameAllowed = true;
    return this;
  }

  public @NotNull Field withEmptyValueAllowed(boolean allow) {
    myEmptyValueAllowed = allow;
    return this;
  }

  public boolean isRequired() {
    return myRequired;
  }

  public boolean isMany() {
    return myMany;
  }

  public boolean isAnyNameAllowed() {
    return myAnyNameAllowed;
  }

  public boolean isEmptyValueAllowed() {
    return myEmptyValueAllowed;
  }

  @Override
  public String toString() {
    return myName + ":" + myMainType;
  }
}
