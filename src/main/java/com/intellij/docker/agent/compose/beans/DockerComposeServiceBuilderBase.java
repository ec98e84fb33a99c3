/*
 * Collects Docker Compose service settings through fluent setters and copies them onto a service
 * bean in build. Subclasses supply three hooks: createServiceBean makes the empty bean,
 * tuneServiceBean adjusts it after the shared fields are copied, and getThis returns the concrete
 * builder so chained calls keep the subclass type. Several setters convert their input on the way
 * in: command arrays and lines become DockerComposeCommand, and port strings, env-file strings and
 * volume bindings are parsed. Calling a setter again replaces the earlier value, while addVolume
 * appends to the volume list.
 */
package com.intellij.docker.agent.compose.beans;

import com.intellij.docker.agent.compose.beans.v2.DependsOn;
import com.intellij.docker.agent.settings.DockerVolumeBinding;
import com.intellij.docker.agent.util.DockerComposeUtilsKt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The self-referential T lets every setter return the concrete subclass builder, and R is the bean
 * type that build produces.
 */
public abstract class DockerComposeServiceBuilderBase<T extends DockerComposeServiceBuilderBase<T, R>, R extends DockerComposeServiceBase>
  implements DockerComposeServiceBuilder<T, R> {

  private String myImage;
  private List<String> myLinks;
  private DependsOn myDependsOn;
  private String myWorkingDir;
  private @Nullable DockerComposeCommand myEntrypoint;
  private @Nullable DockerComposeCommand myCommand;
  private @Nullable Map<String, String> myEnvironment;
  private @Nullable String myNetworkMode;
  /**
   * Boxed Booleans stay null until their setter is called, so an unset flag is passed to the bean
   * as null rather than false.
   */
  private @Nullable Boolean myInit;
  private @Nullable Boolean myPrivileged;
  private @Nullable DockerComposeEnvFile myEnvFile;
  private @Nullable String myUser;
  private @Nullable RestartPolicy myRestartPolicy;
  private @Nullable Boolean myStdinOpen;
  private @Nullable List<DockerComposePortVariant> myPorts;
  private @Nullable List<ServiceVolume> myVolumes;
  private List<String> myCapAdd;
  private List<String> mySecurityOpt;
  private @Nullable List<ExtraHost> myExtraHosts;

  /**
   * List.of copies the varargs into an immutable list and throws on a null element.
   */
  public @NotNull T withSecurityOpt(String @NotNull ... values) {
    mySecurityOpt = List.of(values);
    return getThis();
  }

  @Override
  public @NotNull T withExtraHosts(@Nullable List<ExtraHost> values) {
    // A null argument clears the hosts, while a non-null list is snapshotted, so later changes by
    // the caller do not reach the builder.
    myExtraHosts = values == null ? null : List.copyOf(values);
    return getThis();
  }

  public @NotNull T withCapAdd(String @NotNull ... values) {
    myCapAdd = List.of(values);
    return getThis();
  }

  public @NotNull T withImage(@NotNull String val) {
    myImage = val;
    return getThis();
  }

  public @NotNull T withLinks(@NotNull List<String> val) {
    myLinks = val;
    return getThis();
  }

  public @NotNull T withInit(boolean init) {
    myInit = init;
    return getThis();
  }

  public @NotNull T withPrivileged(boolean privileged) {
    myPrivileged = privileged;
    return getThis();
  }

  public @NotNull T withDependsOn(@Nullable DependsOn dependsOn) {
    myDependsOn = dependsOn;
    return getThis();
  }

  @Override
  public @NotNull T withDependsOn(@Nullable List<String> val) {
    // The plain name list is wrapped in a DependsOn, and null clears any earlier dependency
    // setting.
    myDependsOn = val != null ? new DependsOn(val) : null;
    return getThis();
  }

  @Override
  public @NotNull T withWorkingDir(@Nullable String workingDir) {
    myWorkingDir = workingDir;
    return getThis();
  }

  @Override
  public @NotNull T withEntrypoint(String @Nullable ... command) {
    // Each array element is kept as a separate argument, unlike withEntrypointLine, which passes
    // the whole string to DockerComposeCommand.
    myEntrypoint = command != null ? new DockerComposeCommand(Arrays.asList(command)) : null;
    return getThis();
  }

  @Override
  public @NotNull T withEntrypointLine(@Nullable String command) {
    myEntrypoint = command != null ? new DockerComposeCommand(command) : null;
    return getThis();
  }

  @Override
  public @NotNull T withCommand(String @Nullable ... command) {
    myCommand = command != null ? new DockerComposeCommand(Arrays.asList(command)) : null;
    return getThis();
  }

  @Override
  public @NotNull T withCommandLine(@Nullable String command) {
    myCommand = command != null ? new DockerComposeCommand(command) : null;
    return getThis();
  }

  @Override
  public @NotNull T withEnvironment(@Nullable Map<String, String> environment) {
    myEnvironment = environment;
    return getThis();
  }

  @Override
  public @NotNull T withUser(@Nullable String user) {
    myUser = user;
    return getThis();
  }

  @Override
  public @NotNull T withRestartPolicy(@Nullable RestartPolicy restartPolicy) {
    myRestartPolicy = restartPolicy;
    return getThis();
  }

  @Override
  public @NotNull T withNetworkMode(@Nullable String networkMode) {
    myNetworkMode = networkMode;
    return getThis();
  }

  public @NotNull T withEnvFiles(String @Nullable ... envFiles) {
    // Each string is converted by Record.fromString, so for example two file names produce a
    // DockerComposeEnvFile holding two records in the same order.
    myEnvFile = envFiles != null ? new DockerComposeEnvFile(Arrays.stream(envFiles)
                                                              .map(DockerComposeEnvFile.Record::fromString)
                                                              .toList())
                                 : null;
    return getThis();
  }

  public @NotNull T withEnvFiles(DockerComposeEnvFile.Record @Nullable ... envFiles) {
    myEnvFile = envFiles != null ? new DockerComposeEnvFile(List.of(envFiles)) : null;
    return getThis();
  }

  @Override
  public @NotNull T withStdinOpen(@Nullable Boolean stdinOpen) {
    myStdinOpen = stdinOpen;
    return getThis();
  }

  @Override
  public @NotNull T withPorts(@Nullable List<DockerComposePort> ports) {
    // Each plain port is wrapped in DefinedDockerComposePort to fit the variant list.
    myPorts = ports != null ? ports.stream().map(DefinedDockerComposePort::new).collect(Collectors.toList())
                            : null;
    return getThis();
  }

  public @NotNull T withPorts(String... ports) {
    // With no arguments the ports become null rather than an empty list; otherwise each string is
    // parsed by DockerComposePortVariant.fromString.
    myPorts = ports.length == 0 ? null : Arrays.stream(ports).map(DockerComposePortVariant::fromString).collect(Collectors.toList());
    return getThis();
  }

  @Override
  public @NotNull T withBindVolumes(ServiceVolume @Nullable [] volumeBindings) {
    // Unlike the other setters, a null array here yields an empty volume list rather than null.
    myVolumes = volumeBindings == null ? Collections.emptyList() : Arrays.asList(volumeBindings);
    return getThis();
  }

  @Override
  public @NotNull T withBindVolumes(DockerVolumeBinding @Nullable [] volumeBindings) {
    List<DockerVolumeBinding> volumeBindingsList = volumeBindings == null ? Collections.emptyList() : Arrays.asList(volumeBindings);
    // Each binding is rendered as a short-syntax string and parsed back. For example, host
    // "/data", container "/app", not read-only gives "/data:/app:" followed by the RW code. An
    // empty host path gives just "/app".
    myVolumes = volumeBindingsList.stream().map(volume -> {
      StringBuilder stringBuilder = new StringBuilder();
      String hostPath = volume.getHostPath();
      // the access mode is appended only when a host path is given
      if (hostPath != null && !hostPath.isEmpty()) {
        stringBuilder.append(DockerComposeUtilsKt.escapeDollarSigns(volume.getHostPath())).append(":");
      }
      stringBuilder.append(DockerComposeUtilsKt.escapeDollarSigns(volume.getContainerPath()));
      if (hostPath != null && !hostPath.isEmpty() && !volume.isReadOnly()) {
        stringBuilder.append(":").append(AccessMode.RW.getCode());
      }
      return ServiceVolumeShortSyntax.parse(stringBuilder.toString());
    }).collect(Collectors.toList());
    return getThis();
  }

  public @NotNull T addVolume(@NotNull ServiceVolume volume) {
    // The list is created lazily on the first add, so build passes null when no volume was ever
    // set or added.
    if (myVolumes == null) {
      myVolumes = new ArrayList<>();
    }
    myVolumes.add(volume);
    return getThis();
  }

  public @NotNull T addVolume(@NotNull String containerPath) {
    if (myVolumes == null) {
      myVolumes = new ArrayList<>();
    }
    // A container path alone describes a volume with no host path.
    myVolumes.add(ServiceVolumeShortSyntax.fromParts(containerPath));
    return getThis();
  }

  public @NotNull T addVolume(@NotNull String hostPath, @NotNull String containerPath) {
    if (myVolumes == null) {
      myVolumes = new ArrayList<>();
    }
    myVolumes.add(ServiceVolumeShortSyntax.fromParts(hostPath, containerPath));
    return getThis();
  }

  public @NotNull T addVolume(@NotNull String hostPath, @NotNull String containerPath, @NotNull AccessMode accessMode) {
    if (myVolumes == null) {
      myVolumes = new ArrayList<>();
    }
    myVolumes.add(ServiceVolumeShortSyntax.fromParts(hostPath, containerPath, accessMode));
    return getThis();
  }

  @Override
  public final @NotNull R build() {
    @NotNull R serviceBean = createServiceBean();

    serviceBean.setImage(myImage);
    serviceBean.setLinks(myLinks);
    serviceBean.setDependsOn(myDependsOn);
    serviceBean.setWorkingDir(myWorkingDir);
    serviceBean.setEntrypoint(myEntrypoint);
    serviceBean.setCommand(myCommand);
    serviceBean.setEnvironment(myEnvironment);
    serviceBean.setNetworkMode(myNetworkMode);
    serviceBean.setEnvFile(myEnvFile);
    serviceBean.setUser(myUser);
    serviceBean.setCapAdd(myCapAdd);
    serviceBean.setExtraHosts(myExtraHosts);
    serviceBean.setSecurityOpt(mySecurityOpt);
    // The restart policy is stored on the bean as its string form, which RestartPolicy.toString
    // takes from stringValue.
    serviceBean.setRestart(myRestartPolicy != null ? myRestartPolicy.toString() : null);
    serviceBean.setStdinOpen(myStdinOpen);
    serviceBean.setPrivileged(myPrivileged);
    serviceBean.setInit(myInit);
    serviceBean.setPorts(myPorts);
    serviceBean.setVolumes(myVolumes);

    return tuneServiceBean(serviceBean);
  }

  /**
   * Must return a new bean, because build writes every shared field onto it.
   */
  protected abstract @NotNull R createServiceBean();

  /**
   * Returns the bean that build hands back, which may be the same instance after subclass-specific
   * changes.
   */
  protected abstract @NotNull R tuneServiceBean(@NotNull R serviceBean);

  protected abstract @NotNull T getThis();
}
