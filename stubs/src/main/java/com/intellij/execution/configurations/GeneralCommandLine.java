// Stand-in for the IDE platform's GeneralCommandLine: an executable, its arguments, environment and working directory, started with ProcessBuilder.
package com.intellij.execution.configurations;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.ProcessNotCreatedException;
import com.intellij.openapi.util.UserDataHolderBase;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeneralCommandLine extends UserDataHolderBase {
  public enum ParentEnvironmentType {NONE, SYSTEM, CONSOLE}

  private String myExePath;
  private File myWorkDirectory;
  private final Map<String, String> myEnvParams = new LinkedHashMap<>();
  private ParentEnvironmentType myParentEnvironmentType = ParentEnvironmentType.CONSOLE;
  private final ParametersList myProgramParams = new ParametersList();
  private Charset myCharset = Charset.defaultCharset();
  private boolean myRedirectErrorStream;
  private File myInputFile;

  public GeneralCommandLine() {
  }

  public GeneralCommandLine(String @NotNull ... command) {
    this(Arrays.asList(command));
  }

  public GeneralCommandLine(@NotNull List<String> command) {
    if (!command.isEmpty()) {
      myExePath = command.get(0);
      myProgramParams.addAll(command.subList(1, command.size()));
    }
  }

  public @NotNull String getExePath() {
    return myExePath == null ? "" : myExePath;
  }

  public void setExePath(@NotNull String exePath) {
    myExePath = exePath.trim();
  }

  public @NotNull GeneralCommandLine withExePath(@NotNull String exePath) {
    setExePath(exePath);
    return this;
  }

  public File getWorkDirectory() {
    return myWorkDirectory;
  }

  public void setWorkDirectory(@Nullable String path) {
    myWorkDirectory = path == null ? null : new File(path);
  }

  public void setWorkDirectory(@Nullable File directory) {
    myWorkDirectory = directory;
  }

  public @NotNull GeneralCommandLine withWorkDirectory(@Nullable String path) {
    setWorkDirectory(path);
    return this;
  }

  public @NotNull GeneralCommandLine withWorkDirectory(@Nullable File directory) {
    setWorkDirectory(directory);
    return this;
  }

  public @NotNull Map<String, String> getEnvironment() {
    return myEnvParams;
  }

  public @NotNull GeneralCommandLine withEnvironment(@Nullable Map<String, String> environment) {
    if (environment != null) {
      environment.forEach((k, v) -> { if (k != null && v != null) myEnvParams.put(k, v); });
    }
    return this;
  }

  public @NotNull GeneralCommandLine withEnvironment(@NotNull String key, @NotNull String value) {
    myEnvParams.put(key, value);
    return this;
  }

  public @NotNull ParentEnvironmentType getParentEnvironmentType() {
    return myParentEnvironmentType;
  }

  public @NotNull GeneralCommandLine withParentEnvironmentType(@NotNull ParentEnvironmentType type) {
    myParentEnvironmentType = type;
    return this;
  }

  public @NotNull ParametersList getParametersList() {
    return myProgramParams;
  }

  public void addParameter(@NotNull String parameter) {
    myProgramParams.add(parameter);
  }

  public void addParameters(String @NotNull ... parameters) {
    myProgramParams.addAll(parameters);
  }

  public void addParameters(@NotNull List<String> parameters) {
    myProgramParams.addAll(parameters);
  }

  public @NotNull GeneralCommandLine withParameters(String @NotNull ... parameters) {
    addParameters(parameters);
    return this;
  }

  public @NotNull GeneralCommandLine withParameters(@NotNull List<String> parameters) {
    addParameters(parameters);
    return this;
  }

  public @NotNull Charset getCharset() {
    return myCharset;
  }

  public void setCharset(@NotNull Charset charset) {
    myCharset = charset;
  }

  public @NotNull GeneralCommandLine withCharset(@NotNull Charset charset) {
    myCharset = charset;
    return this;
  }

  public boolean isRedirectErrorStream() {
    return myRedirectErrorStream;
  }

  public void setRedirectErrorStream(boolean redirect) {
    myRedirectErrorStream = redirect;
  }

  public @Nullable File getInputFile() {
    return myInputFile;
  }

  public @NotNull GeneralCommandLine withInput(@Nullable File file) {
    myInputFile = file;
    return this;
  }

  public @NotNull List<String> getCommandLineList(@Nullable String exeName) {
    List<String> list = new ArrayList<>();
    list.add(exeName == null ? getExePath() : exeName);
    list.addAll(myProgramParams.getList());
    return list;
  }

  public @NotNull String getCommandLineString() {
    return getCommandLineString(null);
  }

  public @NotNull String getCommandLineString(@Nullable String exeName) {
    StringBuilder sb = new StringBuilder();
    for (String part : getCommandLineList(exeName)) {
      if (sb.length() > 0) sb.append(' ');
      sb.append(part.isEmpty() || part.contains(" ") ? "\"" + part + "\"" : part);
    }
    return sb.toString();
  }

  public @NotNull ProcessBuilder toProcessBuilder() {
    // The argument list goes to ProcessBuilder unchanged, whereas the platform class first adapts
    // the arguments to the quoting rules of the target platform.
    ProcessBuilder builder = new ProcessBuilder(getCommandLineList(null));
    if (myWorkDirectory != null) builder.directory(myWorkDirectory);
    Map<String, String> env = builder.environment();
    // Only NONE changes the inherited environment: SYSTEM and CONSOLE both keep what the JVM hands
    // to ProcessBuilder, while the platform class fills CONSOLE from the user's shell environment
    // where that differs.
    if (myParentEnvironmentType == ParentEnvironmentType.NONE) env.clear();
    env.putAll(myEnvParams);
    builder.redirectErrorStream(myRedirectErrorStream);
    if (myInputFile != null) builder.redirectInput(ProcessBuilder.Redirect.from(myInputFile));
    return builder;
  }

  public @NotNull Process createProcess() throws ExecutionException {
    if (myExePath == null || myExePath.isEmpty()) {
      throw new ProcessNotCreatedException("Executable is not specified", this);
    }
    if (myWorkDirectory != null && !myWorkDirectory.isDirectory()) {
      throw new ProcessNotCreatedException("Cannot start process, the working directory '" + myWorkDirectory + "' does not exist", this);
    }
    try {
      return toProcessBuilder().start();
    }
    catch (IOException e) {
      throw new ProcessNotCreatedException(e.getMessage(), e, this);
    }
  }

  @Override
  public String toString() {
    return getCommandLineString();
  }
}
