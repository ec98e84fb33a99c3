// Stand-in for the IDE platform's BaseOutputReader: only its Options, which say how a process handler reads output.
package com.intellij.util.io;

public abstract class BaseOutputReader {
  public static class Options {
    public static final Options BLOCKING = new Options();

    public static Options forTerminalPtyProcess() {
      return new Options() {
        @Override
        public boolean splitToLines() {
          return false;
        }
      };
    }

    public boolean splitToLines() {
      return true;
    }
  }
}
