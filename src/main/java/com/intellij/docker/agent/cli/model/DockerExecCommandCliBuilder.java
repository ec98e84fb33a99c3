/*
 * Holds the settings for running a command in an existing container (name, command, working
 * directory, environment, interactive and TTY flags) through chained with-methods, each setting
 * one field and returning this. Nothing is validated or copied: getters return the stored
 * references.
 */
package com.intellij.docker.agent.cli.model;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DockerExecCommandCliBuilder {
  public Map<String, String> getEnvironment() {
    return myEnvironment;
  }

  public String getName() {
    return myName;
  }

  public String getWorkingDir() {
    return myWorkingDir;
  }

  public String[] getCommand() {
    return myCommand;
  }

  public Boolean getInteractive() {
    return interactive;
  }

  public Boolean getTty() {
    return tty;
  }

  private String myName;
  private String[] myCommand;
  private String myWorkingDir;
  private Map<String, String> myEnvironment;
  /**
   * The two flags start as false, while every other field stays null until set; the boxed flags
   * can also be set to null.
   */
  private Boolean interactive = false;
  private Boolean tty = false;

  public DockerExecCommandCliBuilder withName(@NotNull String name) {
    myName = name;
    return this;
  }

  /**
   * The varargs array is kept as given, so a caller passing an existing array shares it with this
   * builder.
   */
  public DockerExecCommandCliBuilder withCommand(String @NotNull ... command) {
    myCommand = command;
    return this;
  }

  public DockerExecCommandCliBuilder withWorkingDir(@Nullable String workingDir) {
    myWorkingDir = workingDir;
    return this;
  }

  public DockerExecCommandCliBuilder withEnvironment(@NotNull Map<String, String> environment) {
    myEnvironment = environment;
    return this;
  }

  public DockerExecCommandCliBuilder withInteractive(Boolean b) {
    this.interactive = b;
    return this;
  }

  public DockerExecCommandCliBuilder withTTy(Boolean b) {
    this.tty = b;
    return this;
  }
}
