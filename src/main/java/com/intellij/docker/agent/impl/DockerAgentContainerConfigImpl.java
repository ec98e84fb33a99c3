/*
 * Holds one set of container settings in the agent's own model types, built either from another
 * DockerAgentContainerConfig or from a docker-java CreateContainerCmd and its HostConfig. The
 * private static createAgent* helpers convert docker-java values into agent values during
 * construction, and the public create* methods convert stored agent values back into docker-java
 * arrays for a new command. Fields keep the array references they receive, and getters return them
 * unchanged.
 */
package com.intellij.docker.agent.impl;

import com.github.dockerjava.api.command.CreateContainerCmd;
import com.github.dockerjava.api.model.AccessMode;
import com.github.dockerjava.api.model.ExposedPort;
import com.github.dockerjava.api.model.HostConfig;
import com.github.dockerjava.api.model.Link;
import com.github.dockerjava.api.model.PortBinding;
import com.github.dockerjava.api.model.VolumesFrom;
import com.intellij.docker.agent.settings.DockerAgentContainerConfig;
import com.intellij.docker.agent.settings.DockerEnvVar;
import com.intellij.docker.agent.settings.DockerLabel;
import com.intellij.docker.agent.settings.DockerLabelImpl;
import com.intellij.docker.agent.settings.DockerLink;
import com.intellij.docker.agent.settings.DockerLinkImpl;
import com.intellij.docker.agent.settings.DockerPortBinding;
import com.intellij.docker.agent.settings.DockerVolumeBinding;
import com.intellij.docker.agent.settings.DockerVolumesFrom;
import com.intellij.docker.agent.util.DockerJavaUtilsKt;
import com.intellij.docker.agent.util.DockerUtil;

import java.util.Map;
import java.util.Optional;

public class DockerAgentContainerConfigImpl implements DockerAgentContainerConfig {

  private final String[] myCommand;
  private final String[] myEntrypoint;
  /**
   * Boxed so that null means "not set", which differs from false.
   */
  private final Boolean myPublishAllPorts;
  private final DockerPortBinding[] myPortBindings;
  /**
   * Only port numbers are kept, so converting back through ExposedPort's int constructor gives
   * each port that constructor's default protocol.
   */
  private final Integer[] myExposedPorts;
  private final DockerLink[] myLinks;
  private final DockerVolumeBinding[] myVolumeBindings;
  private final DockerEnvVar[] myEnvVars;
  private final String myWorkingDir;
  private final DockerVolumesFrom[] myVolumesFrom;
  private final Boolean myNetworkDisabled;
  private final String myNetworkMode;
  private final String[] myExtraHosts;
  private final String myContainerName;
  private final String myUser;
  private final DockerLabel[] myLabels;
  private final Boolean myStdinOnce;
  /**
   * The command the values were read from, or the one reported by the source config.
   */
  private final CreateContainerCmd myCmdConfig;

  /**
   * Takes every value through the interface getters, including the underlying command, so no
   * conversion happens here.
   */
  DockerAgentContainerConfigImpl(DockerAgentContainerConfig containerConfig) {
    myCmdConfig = containerConfig.getContainerCmdConfig();
    myCommand = containerConfig.getCommand();
    myEntrypoint = containerConfig.getEntrypoint();
    myPortBindings = containerConfig.getPortBindings();
    myPublishAllPorts = containerConfig.getPublishAllPorts();
    myExposedPorts = containerConfig.getExposedPorts();
    myLinks = containerConfig.getLinks();
    myVolumeBindings = containerConfig.getVolumeBindings();
    myEnvVars = containerConfig.getEnvVars();
    myWorkingDir = containerConfig.getWorkingDir();
    myVolumesFrom = containerConfig.getVolumesFrom();
    myNetworkDisabled = containerConfig.getNetworkDisabled();
    myNetworkMode = containerConfig.getNetworkMode();
    myExtraHosts = containerConfig.getExtraHosts();
    myContainerName = containerConfig.getContainerName();
    myUser = containerConfig.getUser();
    myLabels = containerConfig.getLabels();
    myStdinOnce = containerConfig.getStdinOnce();
  }

  DockerAgentContainerConfigImpl(CreateContainerCmd cmdConfig) {
    myCmdConfig = cmdConfig;
    myCommand = cmdConfig.getCmd();
    // getHostConfig may return null; wrapping it makes every host-level field below null in that
    // case instead of throwing.
    Optional<HostConfig> hostConfig = Optional.ofNullable(cmdConfig.getHostConfig());
    myEntrypoint = cmdConfig.getEntrypoint();
    myPublishAllPorts = hostConfig.map(HostConfig::getPublishAllPorts).orElse(null);
    // Port bindings, volume bindings and environment variables are converted by the shared Kotlin
    // helpers, which read the command directly.
    myPortBindings = DockerJavaUtilsKt.getDockerPortBindings(cmdConfig);
    myExposedPorts = createAgentExposedPorts(cmdConfig.getExposedPorts());
    myLinks = createAgentLinks(hostConfig.map(HostConfig::getLinks).orElse(null));
    myVolumeBindings = DockerJavaUtilsKt.getVolumeBindings(cmdConfig);
    myEnvVars = DockerJavaUtilsKt.getEnvVars(cmdConfig);
    myWorkingDir = cmdConfig.getWorkingDir();
    myVolumesFrom = createAgentVolumesFrom(hostConfig.map(HostConfig::getVolumesFrom).orElse(null));
    // Kept boxed, so an unset flag on the command stays null here.
    myNetworkDisabled = cmdConfig.isNetworkDisabled();
    myNetworkMode = hostConfig.map(HostConfig::getNetworkMode).orElse(null);
    myExtraHosts = hostConfig.map(HostConfig::getExtraHosts).orElse(null);
    myContainerName = cmdConfig.getName();
    myUser = cmdConfig.getUser();
    myLabels = createAgentLabels(cmdConfig.getLabels());
    myStdinOnce = cmdConfig.isStdInOnce();

  }

  @Override
  public String[] getEntrypoint() {
    return myEntrypoint;
  }

  @Override
  public String[] getCommand() {
    return myCommand;
  }

  @Override
  public String getContainerName() {
    return myContainerName;
  }

  @Override
  public String getUser() {
    return myUser;
  }

  @Override
  public DockerLabel[] getLabels() {
    return myLabels;
  }

  @Override
  public DockerVolumesFrom[] getVolumesFrom() {
    return myVolumesFrom;
  }

  @Override
  public String getNetworkMode() {
    return myNetworkMode;
  }

  @Override
  public String[] getExtraHosts() {
    return myExtraHosts;
  }

  @Override
  public String getWorkingDir() {
    return myWorkingDir;
  }

  @Override
  public Boolean getNetworkDisabled() {
    return myNetworkDisabled;
  }

  @Override
  public Boolean getPublishAllPorts() {
    return myPublishAllPorts;
  }

  @Override
  public boolean isPublishAllPorts() {
    // Collapses the three-state field: null and FALSE both give false.
    return Boolean.TRUE.equals(getPublishAllPorts());
  }

  @Override
  public DockerPortBinding[] getPortBindings() {
    return myPortBindings;
  }

  @Override
  public Integer[] getExposedPorts() {
    return myExposedPorts;
  }

  @Override
  public DockerLink[] getLinks() {
    return myLinks;
  }

  @Override
  public DockerVolumeBinding[] getVolumeBindings() {
    return myVolumeBindings;
  }

  @Override
  public DockerEnvVar[] getEnvVars() {
    return myEnvVars;
  }

  @Override
  public Boolean getStdinOnce() {
    return myStdinOnce;
  }

  @Override
  public CreateContainerCmd getContainerCmdConfig() {
    return myCmdConfig;
  }

  public PortBinding[] createCmdPortBindingsArray() {
    // Publishing all ports wins over explicit bindings. With TRUE and a binding of 8080 to 80, the
    // result is an empty array and the binding is dropped.
    if (isPublishAllPorts()) {
      return new PortBinding[0];
    }
    // Returning null rather than an empty array lets callers tell "nothing configured" apart from
    // "no bindings".
    if (myPortBindings == null) {
      return null;
    }
    return DockerUtil.mapArray(myPortBindings, PortBinding.class, DockerJavaUtilsKt::toClientBinding);
  }

  public ExposedPort[] createCmdExposedPorts() {
    return DockerUtil.mapArray(myExposedPorts, ExposedPort.class, ExposedPort::new);
  }

  private static Integer[] createAgentExposedPorts(ExposedPort[] exposedPorts) {
    return DockerUtil.mapArray(exposedPorts, Integer.class, ExposedPort::getPort);
  }

  public Link[] createCmdLinks() {
    // The alias falls back to the name, so a link "db" with no alias becomes Link("db", "db").
    return DockerUtil.mapArray(myLinks, Link.class, link -> {
      String name = link.getName();
      String alias = link.getAlias();
      return new Link(name, alias == null ? name : alias);
    });
  }

  private static DockerLink[] createAgentLinks(Link[] links) {
    // The alias is copied as it is, so a link without one keeps a null alias in the agent model.
    return DockerUtil.mapArray(links, DockerLink.class, link -> {
      DockerLinkImpl result = new DockerLinkImpl();
      result.setName(link.getName());
      result.setAlias(link.getAlias());
      return result;
    });
  }

  public VolumesFrom[] createCmdVolumesFrom() {
    return DockerUtil.mapArray(myVolumesFrom, VolumesFrom.class, volumes -> {
      String containerId = volumes.getContainerId();
      // An entry without a container id is mapped to null, not to a VolumesFrom.
      if (containerId == null) {
        return null;
      }
      // fromBoolean maps read-only true to the read-only mode and false to read-write.
      return new VolumesFrom(containerId, AccessMode.fromBoolean(volumes.isReadOnly()));
    });
  }

  private static DockerVolumesFrom[] createAgentVolumesFrom(VolumesFrom[] volumesFroms) {
    // The anonymous view reads from the source VolumesFrom on every call instead of copying its
    // values.
    return DockerUtil.mapArray(volumesFroms, DockerVolumesFrom.class, source -> new DockerVolumesFrom() {
      @Override
      public String getContainerId() {
        return source.getContainer();
      }

      @Override
      public boolean isReadOnly() {
        return source.getAccessMode().toBoolean();
      }
    });
  }

  private static DockerLabel[] createAgentLabels(Map<String, String> labels) {
    // A null map yields null, not an empty array. Otherwise each map entry becomes one label, in
    // the map's iteration order.
    return labels == null ? null
                          : labels.entrySet().stream().map(DockerLabelImpl::from).toArray(DockerLabel[]::new);
  }
}
