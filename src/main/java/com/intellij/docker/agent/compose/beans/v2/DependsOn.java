package com.intellij.docker.agent.compose.beans.v2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The depends_on value of a service: either a list of service names, or a map of service names to
 * their options (condition, required, restart), which is the form "docker compose config" prints.
 * It is written back in the form it was created with.
 */
public class DependsOn {
  private List<String> myServices;
  private Map<String, Map<String, Object>> myServicesWithOptions;

  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  public DependsOn(List<String> services) {
    myServices = services;
  }

  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  public DependsOn(Map<String, Map<String, Object>> servicesWithOptions) {
    myServicesWithOptions = servicesWithOptions;
  }

  @JsonValue
  public Object getValue() {
    return myServices != null ? myServices : myServicesWithOptions;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    DependsOn that = (DependsOn)o;
    return Objects.equals(myServices, that.myServices) && Objects.equals(myServicesWithOptions, that.myServicesWithOptions);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myServices, myServicesWithOptions);
  }

  @Override
  public String toString() {
    return "DependsOn{" + getValue() + '}';
  }
}
