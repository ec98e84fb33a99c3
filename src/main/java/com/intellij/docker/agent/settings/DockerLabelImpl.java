/*
 * Mutable label with a key and a value, filled through the setters or copied from a map entry.
 * Equality and hash use both fields.
 */
package com.intellij.docker.agent.settings;

import java.util.Map;
import java.util.Objects;

public class DockerLabelImpl implements DockerLabel {
  private String myKey;
  private String myValue;

  /**
   * Copies the entry's key and value, so later changes to the entry do not reach the label.
   */
  public static DockerLabelImpl from(Map.Entry<String, String> entry) {
    DockerLabelImpl result = new DockerLabelImpl();
    result.setKey(entry.getKey());
    result.setValue(entry.getValue());
    return result;
  }

  @Override
  public String getKey() {
    return myKey;
  }

  public void setKey(String key) {
    myKey = key;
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
    if (!(o instanceof DockerLabelImpl other)) return false;
    return Objects.equals(myKey, other.myKey) && Objects.equals(myValue, other.myValue);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myKey, myValue);
  }

  @Override
  public String toString() {
    // Always joins with "=", so a null value prints as KEY=null, unlike DockerEnvVarImpl, which
    // drops it.
    return myKey + "=" + myValue;
  }
}
