// Stand-in for the IDE platform's EnvironmentVariablesData: user-set environment variables and whether the parent environment is passed on.
package com.intellij.execution.configuration;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class EnvironmentVariablesData {
  public static final EnvironmentVariablesData DEFAULT = new EnvironmentVariablesData(Collections.emptyMap(), true);

  private final Map<String, String> myEnvs;
  private final boolean myPassParentEnvs;

  private EnvironmentVariablesData(@NotNull Map<String, String> envs, boolean passParentEnvs) {
    myEnvs = Collections.unmodifiableMap(new LinkedHashMap<>(envs));
    myPassParentEnvs = passParentEnvs;
  }

  public static @NotNull EnvironmentVariablesData create(@Nullable Map<String, String> envs, boolean passParentEnvs) {
    return new EnvironmentVariablesData(envs == null ? Collections.emptyMap() : envs, passParentEnvs);
  }

  public @NotNull Map<String, String> getEnvs() {
    return myEnvs;
  }

  public boolean isPassParentEnvs() {
    return myPassParentEnvs;
  }

  public @NotNull EnvironmentVariablesData with(@NotNull Map<String, String> envs) {
    return create(envs, myPassParentEnvs);
  }

  public @NotNull EnvironmentVariablesData with(boolean passParentEnvs) {
    return create(myEnvs, passParentEnvs);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof EnvironmentVariablesData other && other.myPassParentEnvs == myPassParentEnvs && other.myEnvs.equals(myEnvs);
  }

  @Override
  public int hashCode() {
    return myEnvs.hashCode() * 31 + (myPassParentEnvs ? 1 : 0);
  }
}
