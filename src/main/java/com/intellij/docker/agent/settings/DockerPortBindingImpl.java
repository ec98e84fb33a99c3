/*
 * Mutable port publication in the docker run -p form. fromString parses it, and
 * toCommandLineString prints it, which toString also returns. The protocol starts as tcp and can
 * be set to null or empty.
 */
package com.intellij.docker.agent.settings;

import java.util.Objects;

public class DockerPortBindingImpl implements DockerPortBinding {
  private int myContainerPort;
  private Integer myHostPort;
  private String myHostIp;
  private String myProtocol = "tcp";

  public DockerPortBindingImpl() {
  }

  /**
   * Copies all four values, so a null protocol of the source replaces the tcp default.
   */
  public DockerPortBindingImpl(DockerPortBinding other) {
    myContainerPort = other.getContainerPort();
    myHostPort = other.getHostPort();
    myHostIp = other.getHostIp();
    myProtocol = other.getProtocol();
  }

  /**
   * Parses the "-p" syntax of docker run: [[hostIp:][hostPort]:]containerPort[/protocol], e.g.
   * "127.0.0.1:8080:80/tcp". Of a port range only the first port is kept.
   *
   * @throws IllegalArgumentException for a text of another form
   */
  public static DockerPortBindingImpl fromString(String text) {
    // The text is trimmed first, so surrounding whitespace is accepted; malformed text fails
    // inside DockerPortSpec.
    DockerPortSpec spec = DockerPortSpec.fromRawString(text.trim());
    DockerPortBindingImpl result = new DockerPortBindingImpl();
    result.setContainerPort(spec.getContainerSpec().getPortsRange().getFirst());
    result.setProtocol(spec.getContainerSpec().getProtocol());
    String hostIp = spec.getLocalSpec().getHostIP();
    // A blank host IP is stored as null, so printing the binding again leaves it out.
    result.setHostIp(hostIp.isBlank() ? null : hostIp);
    // Without a local port range the host port stays null, which lets the daemon choose one.
    if (spec.getLocalSpec().getPortRange() != null) {
      result.setHostPort(spec.getLocalSpec().getPortRange().getFirst());
    }
    return result;
  }

  /**
   * The binding in the "-p" syntax of docker run, e.g. "127.0.0.1:8080:80/tcp" or "80/udp".
   */
  public String toCommandLineString() {
    StringBuilder result = new StringBuilder();
    if (myHostIp != null && !myHostIp.isEmpty()) {
      result.append(myHostIp).append(":");
      if (myHostPort == null) result.append(":");
    }
    if (myHostPort != null) {
      result.append(myHostPort).append(":");
    }
    result.append(myContainerPort);
    // A null or empty protocol is left out, so only the container port ends the text, e.g. 80.
    if (myProtocol != null && !myProtocol.isEmpty()) {
      result.append("/").append(myProtocol);
    }
    return result.toString();
  }

  @Override
  public int getContainerPort() {
    return myContainerPort;
  }

  public void setContainerPort(int containerPort) {
    myContainerPort = containerPort;
  }

  @Override
  public Integer getHostPort() {
    return myHostPort;
  }

  public void setHostPort(Integer hostPort) {
    myHostPort = hostPort;
  }

  @Override
  public String getHostIp() {
    return myHostIp;
  }

  public void setHostIp(String hostIp) {
    myHostIp = hostIp;
  }

  @Override
  public String getProtocol() {
    return myProtocol;
  }

  public void setProtocol(String protocol) {
    myProtocol = protocol;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof DockerPortBindingImpl other)) return false;
    return myContainerPort == other.myContainerPort &&
           Objects.equals(myHostPort, other.myHostPort) &&
           Objects.equals(myHostIp, other.myHostIp) &&
           Objects.equals(myProtocol, other.myProtocol);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myContainerPort, myHostPort, myHostIp, myProtocol);
  }

  @Override
  public String toString() {
    return toCommandLineString();
  }
}
