// Stand-in for the IDE platform's ProcessOutputType: the key naming a process output stream (stdout, stderr, system).
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;

public class ProcessOutputType extends Key<Object> {
  public static final ProcessOutputType STDOUT = new ProcessOutputType("stdout");
  public static final ProcessOutputType STDERR = new ProcessOutputType("stderr");
  public static final ProcessOutputType SYSTEM = new ProcessOutputType("system");

  public ProcessOutputType(@NotNull String name) {
    super(name);
  }

  public static boolean isStdout(@NotNull Key<?> key) {
    return key == STDOUT;
  }

  public static boolean isStderr(@NotNull Key<?> key) {
    return key == STDERR;
  }
}
