/*
 * Assembles a preview of a docker run command as a list of text lines. Setters append ready-made
 * option fragments to myOptions in call order, and each fragment becomes one line. The image, the
 * trailing command and the custom options are kept aside. buildPreviewLines then emits the "docker
 * run" line, the fragments, the custom options and finally the image with its command.
 */
package com.intellij.docker.agent.cli.model;

import com.intellij.docker.agent.DockerAgentDeploymentConfig;
import com.intellij.docker.agent.settings.DockerPortBindingImpl;
import com.intellij.docker.agent.settings.DockerVolumeBindingImpl;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kotlin.text.StringsKt;

import org.apache.commons.cli.Option;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DockerRunCliBuilder {

  private final List<String> myOptions;
  private String myCommand;
  private final String myImageSpec;
  private boolean myHasExplicitName;
  private NormalizedCommandLine myCustomRunOptions;

  public DockerRunCliBuilder(@NotNull String imageSpec) {
    myOptions = new LinkedList<>();
    myImageSpec = imageSpec;
  }

  public void setContainerTag(@NotNull String containerName) {
    if (StringsKt.isBlank(containerName)) {
      return;
    }
    // Only a non-blank name counts as explicit; the flag later drops a custom --name so that the
    // name is not given twice.
    myHasExplicitName = true;
    myOptions.add("--name " + containerName);
  }

  public void setPullImage(@NotNull DockerAgentDeploymentConfig.PullImage pullImage) {
    // The pull policy is written as the enum constant's name in lowercase.
    myOptions.add("--pull " + pullImage.name().toLowerCase(Locale.ROOT));
  }

  public void setEntryPoint(@NotNull String entrypoint) {
    if (StringsKt.isBlank(entrypoint)) {
      return;
    }

    // the entrypoint is added as is, without quoting
    myOptions.add("--entrypoint " + entrypoint);
  }

  //todo unquote if needed
  public void setCommand(@NotNull String command) {
    myCommand = command;
  }

  public void setPublishAllPorts() {
    myOptions.add("-P");
  }

  public void setAttachToContainer() {
    myOptions.add("-a");
  }

  public void addPublishedPorts(@NotNull List<DockerPortBindingImpl> ports) {
    if (ports.isEmpty()) {
      return;
    }
    // all port options are joined into a single line
    final String oneLineForAll = ports.stream()
      .map(DockerPortBindingImpl::toCommandLineString)
      .map(spec -> "-p " + spec)
      .collect(Collectors.joining(" "));
    // Two bindings therefore produce a single line of the form "-p first -p second".
    myOptions.add(oneLineForAll);
  }

  public void addVolume(@NotNull DockerVolumeBindingImpl spec) {
    myOptions.add("-v " + spec.toCommandLineString());
  }

  public void addEnvVar(@NotNull String name, @Nullable String value) {
    // With no value given, the value is read from this process's environment. If that is unset
    // too, only the name is written with -e; otherwise the pair is written unquoted with --env.
    if (value == null) {
      value = System.getenv(name);
    }
    if (value == null) {
      myOptions.add("-e " + name);
    }
    else {
      myOptions.add("--env " + name + "=" + value);
    }
  }

  public void setCustomRunOptions(@NotNull NormalizedCommandLine runOptions) {
    myCustomRunOptions = runOptions;
  }

  public List<String> buildPreviewLines(boolean hasCommandBefore) {
    List<String> result = new LinkedList<>();
    // hasCommandBefore chains this command after an earlier one with &&.
    result.add((hasCommandBefore ? "&& " : "") + "docker run");
    result.addAll(myOptions);
    if (myCustomRunOptions != null) {
      //A custom '--name' option is skipped when the name is already set explicitly
      Predicate<Option> ignoredOptionPredicate = myHasExplicitName ? it -> !"name".equals(it.getLongOpt()) : it -> true;
      List<String> customOptions = myCustomRunOptions.groupByOptions(ignoredOptionPredicate);
      result.addAll(customOptions);
    }
    // The image spec is always the last line, followed on the same line by the command when one
    // was set.
    result.add(myImageSpec + (myCommand == null ? "" : " " + myCommand));
    return result;
  }
}
