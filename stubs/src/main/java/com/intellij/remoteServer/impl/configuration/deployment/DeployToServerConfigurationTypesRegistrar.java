// Stand-in for the IDE platform's DeployToServerConfigurationTypesRegistrar: one run configuration type per server type.
package com.intellij.remoteServer.impl.configuration.deployment;

import com.intellij.remoteServer.ServerType;
import com.intellij.remoteServer.configuration.ServerConfiguration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DeployToServerConfigurationTypesRegistrar {
  private static final DeployToServerConfigurationTypesRegistrar ourInstance = new DeployToServerConfigurationTypesRegistrar();

  private final Map<ServerType<?>, DeployToServerConfigurationType<?>> myTypes = new ConcurrentHashMap<>();

  public static DeployToServerConfigurationTypesRegistrar getInstance() { return ourInstance; }

  @SuppressWarnings("unchecked")
  public <S extends ServerConfiguration> DeployToServerConfigurationType<S> getConfigurationType(ServerType<S> serverType) {
    return (DeployToServerConfigurationType<S>)myTypes.computeIfAbsent(serverType, t -> new DeployToServerConfigurationType<>(serverType));
  }
}
