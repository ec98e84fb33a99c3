/*
 * Holds the settings of one compose service as a mutable bean that Jackson fills and writes
 * through the annotated getters and setters. Keys written in snake_case, such as cap_add or
 * working_dir, are named on both the getter and the setter; the rest take their key from the
 * accessor name. A key missing from the input leaves its field null, so null means "not set"
 * throughout. equals, hashCode and toString all cover the same twenty fields, which makes two
 * beans compare by value. Being abstract, the class is only instantiated through subclasses.
 */
package com.intellij.docker.agent.compose.beans;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.intellij.docker.agent.compose.beans.v2.DependsOn;
import com.intellij.docker.agent.compose.beans.v2.DockerComposeExtendsV2;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

@SuppressWarnings({"unused", "MethodMayBeStatic", "FieldCanBeLocal"})
public abstract class DockerComposeServiceBase {
  private String myImage;
  private DockerComposeExtendsV2 myExtends;
  private List<String> myLinks;
  private DependsOn myDependsOn;
  private String myWorkingDir;
  private DockerComposeCommand myEntrypoint;
  private DockerComposeCommand myCommand;
  private @Nullable List<ServiceVolume> myVolumes;
  private DockerComposeEnvironment myEnvironment;
  private String myNetworkMode;
  private DockerComposeEnvFile myEnvFile;
  private String myUser;
  private String myRestart;
  // Boxed rather than primitive, so an absent stdin_open stays null and is told apart from an
  // explicit false; myInit and myPrivileged follow the same rule.
  private Boolean myStdinOpen;
  private List<DockerComposePortVariant> myPorts;
  private Boolean myInit;
  private Boolean myPrivileged;
  private @Nullable List<String> myCapAdd;
  private @Nullable List<String> mySecurityOpt;
  private @Nullable List<ExtraHost> myExtraHosts;

  // Getter and setter carry the same explicit name, so reading and writing both use "cap_add"
  // rather than "capAdd". Renaming only one side would split the property into two keys.
  @JsonProperty("cap_add")
  public @Nullable List<String> getCapAdd() { return myCapAdd; }

  @JsonProperty("extra_hosts")
  public @Nullable List<ExtraHost> getExtraHosts() { return myExtraHosts; }

  @JsonProperty("cap_add")
  public void setCapAdd(@Nullable List<String> capAdd) { myCapAdd = capAdd; }

  // Reading extra_hosts goes through ExtraHosts.Deserializer instead of Jackson's default list
  // handling. Writing uses the plain getter, which has no matching serializer annotation.
  @JsonProperty("extra_hosts")
  @JsonDeserialize(using = ExtraHosts.Deserializer.class)
  public void setExtraHosts(@Nullable List<ExtraHost> extraHosts) {
    myExtraHosts = extraHosts;
  }

  @JsonProperty("security_opt")
  public @Nullable List<String> getSecurityOpt() { return mySecurityOpt; }

  @JsonProperty("security_opt")
  public void setSecurityOpt(@Nullable List<String> securityOpt) {
    mySecurityOpt = securityOpt;
  }

  // A bare @JsonProperty takes its key from the accessor, so this maps to "privileged".
  @JsonProperty
  public Boolean getPrivileged() { return myPrivileged; }

  @JsonProperty
  public void setPrivileged(Boolean privileged) { myPrivileged = privileged; }

  @JsonProperty
  public Boolean getInit() { return myInit; }

  @JsonProperty
  public void setInit(Boolean init) { myInit = init; }

  @JsonProperty
  public String getImage() {
    return myImage;
  }

  @JsonProperty
  public void setImage(String image) {
    myImage = image;
  }

  @JsonProperty
  public DockerComposeExtendsV2 getExtends() {
    return myExtends;
  }

  @JsonProperty
  public void setExtends(DockerComposeExtendsV2 anExtends) {
    myExtends = anExtends;
  }

  @JsonProperty
  public List<String> getLinks() {
    return myLinks;
  }

  @JsonProperty
  public void setLinks(List<String> links) {
    myLinks = links;
  }

  @JsonProperty("depends_on")
  public DependsOn getDependsOn() {
    return myDependsOn;
  }

  // Accepts null, which clears any depends_on value set earlier.
  @JsonProperty("depends_on")
  public void setDependsOn(@Nullable DependsOn dependsOn) {
    myDependsOn = dependsOn;
  }

  @JsonProperty("working_dir")
  public String getWorkingDir() {
    return myWorkingDir;
  }

  @JsonProperty("working_dir")
  public void setWorkingDir(String workingDir) {
    myWorkingDir = workingDir;
  }

  @JsonProperty
  public DockerComposeCommand getEntrypoint() {
    return myEntrypoint;
  }

  @JsonProperty
  public void setEntrypoint(DockerComposeCommand entrypoint) {
    myEntrypoint = entrypoint;
  }

  @JsonProperty
  public DockerComposeCommand getCommand() {
    return myCommand;
  }

  @JsonProperty
  public void setCommand(DockerComposeCommand command) {
    myCommand = command;
  }

  @JsonProperty
  public @Nullable List<ServiceVolume> getVolumes() {
    return myVolumes;
  }

  @JsonProperty
  public void setVolumes(@Nullable List<ServiceVolume> volumes) { myVolumes = volumes; }

  @JsonProperty
  public DockerComposeEnvironment getEnvironment() {
    return myEnvironment;
  }

  @JsonProperty
  public void setEnvironment(DockerComposeEnvironment environment) {
    myEnvironment = environment;
  }

  // This overload is for callers that hold a plain map. It has no @JsonProperty and wraps the map
  // in a DockerComposeEnvironment. A null map clears the field instead of producing an empty
  // environment.
  public void setEnvironment(Map<String, String> environment) {
    myEnvironment = environment != null
                    ? new DockerComposeEnvironment(environment)
                    : null;
  }

  @JsonProperty("network_mode")
  public String getNetworkMode() {
    return myNetworkMode;
  }

  @JsonProperty("network_mode")
  public void setNetworkMode(String networkMode) {
    myNetworkMode = networkMode;
  }

  @JsonProperty("env_file")
  public DockerComposeEnvFile getEnvFile() {
    return myEnvFile;
  }

  @JsonProperty("env_file")
  public void setEnvFile(DockerComposeEnvFile envFile) {
    myEnvFile = envFile;
  }

  @JsonProperty
  public void setUser(String user) {
    myUser = user;
  }

  @JsonProperty
  public String getUser() {
    return myUser;
  }

  @JsonProperty
  public String getRestart() {
    return myRestart;
  }

  @JsonProperty
  public void setRestart(String restart) {
    myRestart = restart;
  }

  @JsonProperty("stdin_open")
  public Boolean getStdinOpen() {
    return myStdinOpen;
  }

  @JsonProperty("stdin_open")
  public void setStdinOpen(Boolean stdinOpen) {
    myStdinOpen = stdinOpen;
  }

  // Returns null when the ports key was absent, not an empty list.
  @JsonProperty
  public @Nullable List<DockerComposePortVariant> getPorts() {
    return myPorts;
  }

  @JsonProperty
  public void setPorts(List<DockerComposePortVariant> ports) {
    myPorts = ports;
  }

  // Lists every field, with String fields wrapped in single quotes. A null field prints as null.
  @Override
  public String toString() {
    return "DockerComposeServiceBase{" +
           "myImage='" + myImage + '\'' +
           ", myExtends=" + myExtends +
           ", myLinks=" + myLinks +
           ", myDependsOn=" + myDependsOn +
           ", myWorkingDir='" + myWorkingDir + '\'' +
           ", myEntrypoint=" + myEntrypoint +
           ", myCommand=" + myCommand +
           ", myVolumes=" + myVolumes +
           ", myEnvironment=" + myEnvironment +
           ", myNetworkMode='" + myNetworkMode + '\'' +
           ", myEnvFile=" + myEnvFile +
           ", myUser='" + myUser + '\'' +
           ", myRestart='" + myRestart + '\'' +
           ", myStdinOpen=" + myStdinOpen +
           ", myPorts=" + myPorts +
           ", myInit=" + myInit +
           ", myPrivileged=" + myPrivileged +
           ", myCapAdd=" + myCapAdd +
           ", myExtraHosts=" + myExtraHosts +
           ", mySecurityOpt=" + mySecurityOpt +
           '}';
  }

  // Compares all twenty fields null-safely and stops at the first one that differs.
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Uses getClass rather than instanceof, so instances of two different subclasses never compare
    // equal even when their fields match. This keeps equals symmetric across subclasses.
    if (o == null || getClass() != o.getClass()) return false;
    final DockerComposeServiceBase that = (DockerComposeServiceBase)o;
    if (!Objects.equals(myImage, that.myImage)) return false;
    if (!Objects.equals(myExtends, that.myExtends)) return false;
    if (!Objects.equals(myLinks, that.myLinks)) return false;
    if (!Objects.equals(myDependsOn, that.myDependsOn)) return false;
    if (!Objects.equals(myWorkingDir, that.myWorkingDir)) return false;
    if (!Objects.equals(myEntrypoint, that.myEntrypoint)) return false;
    if (!Objects.equals(myCommand, that.myCommand)) return false;
    if (!Objects.equals(myVolumes, that.myVolumes)) return false;
    if (!Objects.equals(myEnvironment, that.myEnvironment)) return false;
    if (!Objects.equals(myNetworkMode, that.myNetworkMode)) return false;
    if (!Objects.equals(myEnvFile, that.myEnvFile)) return false;
    if (!Objects.equals(myUser, that.myUser)) return false;
    if (!Objects.equals(myRestart, that.myRestart)) return false;
    if (!Objects.equals(myStdinOpen, that.myStdinOpen)) return false;
    if (!Objects.equals(myPorts, that.myPorts)) return false;
    if (!Objects.equals(myInit, that.myInit)) return false;
    if (!Objects.equals(myPrivileged, that.myPrivileged)) return false;
    if (!Objects.equals(myCapAdd, that.myCapAdd)) return false;
    if (!Objects.equals(myExtraHosts, that.myExtraHosts)) return false;
    if (!Objects.equals(mySecurityOpt, that.mySecurityOpt)) return false;
    return true;
  }

  // Builds the 31-multiplier polynomial over the same fields and in the same order as equals,
  // counting null as 0, so equal beans always hash equally. Example: with only image set to "a"
  // (hash 97), the result is 97 multiplied by 31 nineteen times, wrapping on int overflow.
  // Changing the order would change the hash value, though the hash would stay consistent with
  // equals.
  @Override
  public int hashCode() {
    int result = myImage != null ? myImage.hashCode() : 0;
    result = 31 * result + (myExtends != null ? myExtends.hashCode() : 0);
    result = 31 * result + (myLinks != null ? myLinks.hashCode() : 0);
    result = 31 * result + (myDependsOn != null ? myDependsOn.hashCode() : 0);
    result = 31 * result + (myWorkingDir != null ? myWorkingDir.hashCode() : 0);
    result = 31 * result + (myEntrypoint != null ? myEntrypoint.hashCode() : 0);
    result = 31 * result + (myCommand != null ? myCommand.hashCode() : 0);
    result = 31 * result + (myVolumes != null ? myVolumes.hashCode() : 0);
    result = 31 * result + (myEnvironment != null ? myEnvironment.hashCode() : 0);
    result = 31 * result + (myNetworkMode != null ? myNetworkMode.hashCode() : 0);
    result = 31 * result + (myEnvFile != null ? myEnvFile.hashCode() : 0);
    result = 31 * result + (myUser != null ? myUser.hashCode() : 0);
    result = 31 * result + (myRestart != null ? myRestart.hashCode() : 0);
    result = 31 * result + (myStdinOpen != null ? myStdinOpen.hashCode() : 0);
    result = 31 * result + (myPorts != null ? myPorts.hashCode() : 0);
    result = 31 * result + (myInit != null ? myInit.hashCode() : 0);
    result = 31 * result + (myPrivileged != null ? myPrivileged.hashCode() : 0);
    result = 31 * result + (myCapAdd != null ? myCapAdd.hashCode() : 0);
    result = 31 * result + (myExtraHosts != null ? myExtraHosts.hashCode() : 0);
    result = 31 * result + (mySecurityOpt != null ? mySecurityOpt.hashCode() : 0);
    return result;
  }
}
