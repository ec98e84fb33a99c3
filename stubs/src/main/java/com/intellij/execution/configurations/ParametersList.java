// Stand-in for the IDE platform's ParametersList: the ordered arguments of a command line.
package com.intellij.execution.configurations;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ParametersList implements Cloneable {
  private final List<String> myParameters = new ArrayList<>();

  public @NotNull List<String> getList() {
    return Collections.unmodifiableList(new ArrayList<>(myParameters));
  }

  public String @NotNull [] getArray() {
    return myParameters.toArray(new String[0]);
  }

  /**
   * Parameters are kept exactly as added; the platform class expands macros in parameters as they
   * are added.
   */
  public void add(@NotNull String parameter) {
    myParameters.add(parameter);
  }

  public void addAll(String @NotNull ... parameters) {
    Collections.addAll(myParameters, parameters);
  }

  public void addAll(@NotNull Collection<String> parameters) {
    myParameters.addAll(parameters);
  }

  public void clearAll() {
    myParameters.clear();
  }

  public boolean isEmpty() {
    return myParameters.isEmpty();
  }

  @Override
  public String toString() {
    return String.join(" ", myParameters);
  }
}
