/*
 * Holds one hostname-to-IP mapping as a mutable pair. It has a copy constructor that reads the
 * source through its getters, and value equality over both fields, so two entries with the same
 * hostname and IP are equal and hash alike, even when those fields are null.
 */
package com.intellij.docker.remote.settings;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class DockerExtraHost {
  private String myHostname;
  private String myIP;

  public DockerExtraHost() {
  }

  public DockerExtraHost(@NotNull DockerExtraHost source) {
    myHostname = source.getHostname();
    myIP = source.getIP();
  }

  public String getHostname() {
    return myHostname;
  }

  public void setHostname(String hostname) {
    myHostname = hostname;
  }

  public String getIP() {
    return myIP;
  }

  public void setIP(String IP) {
    myIP = IP;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    DockerExtraHost host = (DockerExtraHost)o;

    if (!Objects.equals(myHostname, host.myHostname)) return false;
    if (!Objects.equals(myIP, host.myIP)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    // Either field may be null; a null field contributes 0, which matches the null-tolerant
    // Objects.equals checks in equals.
    int result = myHostname != null ? myHostname.hashCode() : 0;
    result = 31 * result + (myIP != null ? myIP.hashCode() : 0);
    return result;
  }
}
