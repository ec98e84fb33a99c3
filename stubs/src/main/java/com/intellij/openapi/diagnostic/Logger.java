// Stand-in for the IDE platform's Logger: writes warnings and errors to standard error; info/debug/trace when the system property "stand-in.log" is info/debug/trace.
package com.intellij.openapi.diagnostic;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.PrintStream;

public class Logger {
  /**
   * One level serves every category and is read once when the class loads, while the platform's
   * loggers can change levels per category at run time.
   */
  private static final int LEVEL = levelFromProperty();
  private final String myCategory;

  protected Logger(@NotNull String category) {
    myCategory = category;
  }

  /**
   * Creates a new logger on each call instead of asking a logger factory, as the platform does.
   */
  public static @NotNull Logger getInstance(@NotNull String category) {
    return new Logger(category);
  }

  public static @NotNull Logger getInstance(@NotNull Class<?> cl) {
    return new Logger("#" + cl.getName());
  }

  private static int levelFromProperty() {
    String value = System.getProperty("stand-in.log", "warn");
    switch (value) {
      case "trace": return 0;
      case "debug": return 1;
      case "info": return 2;
      case "error": return 4;
      default: return 3;
    }
  }

  private void log(int level, String tag, @Nullable String message, @Nullable Throwable t) {
    if (level < LEVEL) return;
    PrintStream out = System.err;
    synchronized (out) {
      out.println(tag + " " + myCategory + " - " + (message == null ? (t == null ? "" : t.toString()) : message));
      if (t != null && level >= 3) t.printStackTrace(out);
    }
  }

  public boolean isTraceEnabled() {
    return LEVEL <= 0;
  }

  public boolean isDebugEnabled() {
    return LEVEL <= 1;
  }

  public void trace(@Nullable String message) {
    log(0, "TRACE", message, null);
  }

  public void trace(@Nullable Throwable t) {
    log(0, "TRACE", null, t);
  }

  public void debug(@Nullable String message) {
    log(1, "DEBUG", message, null);
  }

  public void debug(@Nullable Throwable t) {
    log(1, "DEBUG", null, t);
  }

  public void debug(@Nullable String message, @Nullable Throwable t) {
    log(1, "DEBUG", message, t);
  }

  public void debug(@Nullable String message, Object @NotNull ... details) {
    if (!isDebugEnabled()) return;
    StringBuilder sb = new StringBuilder(String.valueOf(message));
    for (Object detail : details) sb.append(detail);
    log(1, "DEBUG", sb.toString(), null);
  }

  public void info(@Nullable String message) {
    log(2, "INFO", message, null);
  }

  public void info(@Nullable Throwable t) {
    log(2, "INFO", null, t);
  }

  public void info(@Nullable String message, @Nullable Throwable t) {
    log(2, "INFO", message, t);
  }

  public void warn(@Nullable String message) {
    log(3, "WARN", message, null);
  }

  public void warn(@Nullable Throwable t) {
    log(3, "WARN", null, t);
  }

  public void warn(@Nullable String message, @Nullable Throwable t) {
    log(3, "WARN", message, t);
  }

  public void error(@Nullable String message) {
    log(4, "ERROR", message, null);
  }

  public void error(@Nullable Throwable t) {
    log(4, "ERROR", null, t);
  }

  public void error(@Nullable String message, @Nullable Throwable t) {
    log(4, "ERROR", message, t);
  }

  public void error(@Nullable String message, @Nullable Throwable t, String @NotNull ... details) {
    log(4, "ERROR", details.length == 0 ? message : message + "\n" + String.join("\n", details), t);
  }

  public void error(@Nullable String message, String @NotNull ... details) {
    log(4, "ERROR", details.length == 0 ? message : message + "\n" + String.join("\n", details), null);
  }
}
