// Stand-in for the IDE platform's AnsiEscapeDecoder: removes ANSI escape sequences and passes the plain text on with its output type.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;

import java.util.regex.Pattern;

public class AnsiEscapeDecoder {
  private static final Pattern ESCAPES = Pattern.compile("\u001B(?:\\[[0-?]*[ -/]*[@-~]|\\][^\u0007\u001B]*(?:\u0007|\u001B\\\\)|[@-Z\\\\-_])");

  public void escapeText(@NotNull String text, @NotNull Key<?> outputType, @NotNull ColoredTextAcceptor textAcceptor) {
    textAcceptor.coloredTextAvailable(ESCAPES.matcher(text).replaceAll(""), outputType);
  }

  @FunctionalInterface
  public interface ColoredTextAcceptor {
    void coloredTextAvailable(@NotNull String text, @NotNull Key<?> attributes);
  }
}
