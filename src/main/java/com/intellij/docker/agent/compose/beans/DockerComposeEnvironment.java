/*
 * Holds compose environment variables as an ordered name-to-value map that Jackson writes as a
 * plain mapping; fromMap and fromList turn the mapping and NAME=value list syntaxes into it.
 */
package com.intellij.docker.agent.compose.beans;

import com.fasterxml.jackson.annotation.JsonValue;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class DockerComposeEnvironment {

  private final Map<String, String> myEnvs;

  /**
   * A LinkedHashMap keeps the variables in insertion order, so output follows input order.
   */
  public DockerComposeEnvironment() {
    this(new LinkedHashMap<>());
  }

  /**
   * The map is kept as given, not copied, so later changes to it show through getEnvs.
   */
  public DockerComposeEnvironment(@NotNull Map<String, String> envs) {
    myEnvs = envs;
  }

  @JsonValue
  public Map<String, String> getEnvs() {
    return myEnvs;
  }

  @Override
  public String toString() {
    return "DockerComposeEnvironment{" +
           "myEnvs=" + myEnvs +
           '}';
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;

    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    DockerComposeEnvironment that = (DockerComposeEnvironment)o;

    if (!Objects.equals(myEnvs, that.myEnvs)) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    return myEnvs != null ? myEnvs.hashCode() : 0;
  }

  public static DockerComposeEnvironment fromMap(@NotNull Map<String, Object> map) {
    Map<String, String> envs = new LinkedHashMap<>();

    for (Map.Entry<String, Object> entry : map.entrySet()) {
      // Each non-null value is stored as its toString text; null stays null.
      envs.put(entry.getKey(), entry.getValue() != null ? entry.getValue().toString() : null);
    }
    return new DockerComposeEnvironment(envs);
  }

  public static DockerComposeEnvironment fromList(@NotNull List<String> list) {
    Map<String, String> envs = new LinkedHashMap<>();

    for (String env : list) {
      // Splits at the first '=' only, so "A=b=c" gives key A and value "b=c"; an entry with no '='
      // maps to null, and a repeated name overwrites the earlier value.
      int i = env.indexOf("=");

      if (i > -1) {
        envs.put(env.substring(0, i), env.substring(i + 1));
      }
      else {
        envs.put(env, null);
      }
    }
    return new DockerComposeEnvironment(envs);
  }
}
