// Stand-in for the IDE platform's PatternCondition: a named condition added to a pattern.
package com.intellij.patterns;

import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;

public abstract class PatternCondition<T> {
  private final String myDebugMethodName;

  public PatternCondition(String debugMethodName) {
    myDebugMethodName = debugMethodName;
  }

  public abstract boolean accepts(@NotNull T t, ProcessingContext context);

  public String getDebugMethodName() {
    return myDebugMethodName;
  }

  @Override
  public String toString() {
    return myDebugMethodName;
  }
}
