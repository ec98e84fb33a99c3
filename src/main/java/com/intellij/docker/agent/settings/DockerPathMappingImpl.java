/*
 * Mutable pair of a local folder and the path under which the docker machine sees it. Two
 * factories give the default user folders on Mac and Windows. Equality and hash use both paths,
 * and there is no custom toString.
 */
package com.intellij.docker.agent.settings;

import java.util.Objects;

public class DockerPathMappingImpl implements DockerPathMapping {
  private String myLocalPath;
  private String myVirtualMachinePath;

  public DockerPathMappingImpl() {
  }

  public DockerPathMappingImpl(String localPath, String virtualMachinePath) {
    myLocalPath = localPath;
    myVirtualMachinePath = virtualMachinePath;
  }

  /**
   * Both sides are the same, so a file under /Users keeps its path on the machine.
   */
  public static DockerPathMappingImpl createMacDefaults() {
    return new DockerPathMappingImpl("/Users", "/Users");
  }

  /**
   * The Windows drive form becomes a forward-slash path with a lowercase drive, e.g. C:\Users\me
   * is seen as /c/Users/me.
   */
  public static DockerPathMappingImpl createWinDefaults() {
    return new DockerPathMappingImpl("C:\\Users", "/c/Users");
  }

  @Override
  public String getLocalPath() {
    return myLocalPath;
  }

  public void setLocalPath(String localPath) {
    myLocalPath = localPath;
  }

  @Override
  public String getVirtualMachinePath() {
    return myVirtualMachinePath;
  }

  public void setVirtualMachinePath(String virtualMachinePath) {
    myVirtualMachinePath = virtualMachinePath;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof DockerPathMappingImpl other)) return false;
    return Objects.equals(myLocalPath, other.myLocalPath) && Objects.equals(myVirtualMachinePath, other.myVirtualMachinePath);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myLocalPath, myVirtualMachinePath);
  }
}
