// Stand-in for the IDE platform's WSLCommandLineOptions: options for running a command inside WSL.
package com.intellij.execution.wsl;

public class WSLCommandLineOptions {
  private String myRemoteWorkingDirectory;

  public String getRemoteWorkingDirectory() {
    return myRemoteWorkingDirectory;
  }

  public WSLCommandLineOptions setRemoteWorkingDirectory(String remoteWorkingDirectory) {
    myRemoteWorkingDirectory = remoteWorkingDirectory;
    return this;
  }
}
