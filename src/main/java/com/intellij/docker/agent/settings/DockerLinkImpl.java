/*
 * Mutable link to another container by name, with an optional alias, filled only through the
 * setters. Equality and hash compare both fields.
 */
package com.intellij.docker.agent.settings;

import java.util.Objects;

public class DockerLinkImpl implements DockerLink {
  private String myName;
  private String myAlias;

  @Override
  public String getName() {
    return myName;
  }

  public void setName(String name) {
    myName = name;
  }

  @Override
  public String getAlias() {
    return myAlias;
  }

  public void setAlias(String alias) {
    myAlias = alias;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof DockerLinkImpl other)) return false;
    return Objects.equals(myName, other.myName) && Objects.equals(myAlias, other.myAlias);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myName, myAlias);
  }

  @Override
  public String toString() {
    // Prints name:alias, e.g. db:database, or just the name when the alias is null.
    return myAlias == null ? myName : myName + ":" + myAlias;
  }
}
