/*
 * Mutable holder of an environment variable's name and value, built empty for the setters, from
 * both parts, or copied from any DockerEnvVar. Equality and hash compare both fields and match
 * only other DockerEnvVarImpl instances.
 */
package com.intellij.docker.agent.settings;

import java.util.Objects;

public class DockerEnvVarImpl implements DockerEnvVar {
  private String myName;
  private String myValue;

  public DockerEnvVarImpl() {
  }

  public DockerEnvVarImpl(String name, String value) {
    myName = name;
    myValue = value;
  }

  public DockerEnvVarImpl(DockerEnvVar other) {
    this(other.getName(), other.getValue());
  }

  @Override
  public String getName() {
    return myName;
  }

  public void setName(String name) {
    myName = name;
  }

  @Override
  public String getValue() {
    return myValue;
  }

  public void setValue(String value) {
    myValue = value;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof DockerEnvVarImpl other)) return false;
    return Objects.equals(myName, other.myName) && Objects.equals(myValue, other.myValue);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myName, myValue);
  }

  @Override
  public String toString() {
    // A null value prints just the name, e.g. PATH, while a set value gives NAME=value, e.g. A=1.
    return myValue == null ? myName : myName + "=" + myValue;
  }
}
