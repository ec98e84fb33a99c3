// Stand-in for the IDE platform's LocalPtyOptions: terminal size and mode options for a local process.
package com.intellij.execution.process;

import org.jetbrains.annotations.NotNull;

public final class LocalPtyOptions {
  private final boolean myConsoleMode;
  private final boolean myUseCygwinLaunch;
  private final int myInitialColumns;
  private final int myInitialRows;
  private final boolean myUseWinConPty;

  private LocalPtyOptions(boolean consoleMode, boolean useCygwinLaunch, int initialColumns, int initialRows, boolean useWinConPty) {
    myConsoleMode = consoleMode;
    myUseCygwinLaunch = useCygwinLaunch;
    myInitialColumns = initialColumns;
    myInitialRows = initialRows;
    myUseWinConPty = useWinConPty;
  }

  public static @NotNull LocalPtyOptions defaults() {
    return new LocalPtyOptions(true, false, -1, -1, shouldUseWinConPty());
  }

  public static boolean shouldUseWinConPty() {
    return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
  }

  public boolean getConsoleMode() {
    return myConsoleMode;
  }

  public boolean getUseCygwinLaunch() {
    return myUseCygwinLaunch;
  }

  public int getInitialColumns() {
    return myInitialColumns;
  }

  public int getInitialRows() {
    return myInitialRows;
  }

  public boolean getUseWinConPty() {
    return myUseWinConPty;
  }

  public @NotNull Builder builder() {
    return new Builder(myConsoleMode, myUseCygwinLaunch, myInitialColumns, myInitialRows, myUseWinConPty);
  }

  public static final class Builder {
    private boolean myConsoleMode;
    private boolean myUseCygwinLaunch;
    private int myInitialColumns;
    private int myInitialRows;
    private boolean myUseWinConPty;

    private Builder(boolean consoleMode, boolean useCygwinLaunch, int initialColumns, int initialRows, boolean useWinConPty) {
      myConsoleMode = consoleMode;
      myUseCygwinLaunch = useCygwinLaunch;
      myInitialColumns = initialColumns;
      myInitialRows = initialRows;
      myUseWinConPty = useWinConPty;
    }

    public @NotNull Builder consoleMode(boolean consoleMode) {
      myConsoleMode = consoleMode;
      return this;
    }

    public @NotNull Builder useCygwinLaunch(boolean useCygwinLaunch) {
      myUseCygwinLaunch = useCygwinLaunch;
      return this;
    }

    public @NotNull Builder initialColumns(int initialColumns) {
      myInitialColumns = initialColumns;
      return this;
    }

    public @NotNull Builder initialRows(int initialRows) {
      myInitialRows = initialRows;
      return this;
    }

    public @NotNull Builder useWinConPty(boolean useWinConPty) {
      myUseWinConPty = useWinConPty;
      return this;
    }

    public @NotNull LocalPtyOptions build() {
      return new LocalPtyOptions(myConsoleMode, myUseCygwinLaunch, myInitialColumns, myInitialRows, myUseWinConPty);
    }
  }
}
