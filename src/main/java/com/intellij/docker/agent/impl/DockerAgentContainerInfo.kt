/*
 * Wraps a container's creation configuration together with its inspected state and full inspection
 * response, and exposes the wrapped configuration through the CreateContainerCmd interface. Every
 * override forwards straight to cmdConfig with no extra logic, so reading or changing
 * configuration behaves exactly as on the wrapped command. The only value computed here is
 * isRunning, taken from the inspected state. Because cmdConfig is a constructor property of a data
 * class, it takes part in equals, hashCode and toString even though it is private.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.CreateContainerCmd
import com.github.dockerjava.api.command.CreateContainerResponse
import com.github.dockerjava.api.command.InspectContainerResponse
import com.github.dockerjava.api.model.AuthConfig
import com.github.dockerjava.api.model.ExposedPort
import com.github.dockerjava.api.model.HealthCheck
import com.github.dockerjava.api.model.HostConfig
import com.github.dockerjava.api.model.Volume

/**
 * The resulting container retrieved when inspecting.
 *
 * Delegates all CreateContainerCmd calls to the embedded configuration.
 */
data class DockerAgentContainerInfo(
  private val cmdConfig: CreateContainerCmd,
  val state: InspectContainerResponse.ContainerState,
  val inspection: InspectContainerResponse) : CreateContainerCmd {

  /**
   * Computed once when the object is built, so it reflects the state passed in and does not follow
   * later changes to the container. A null running flag counts as not running, for example running
   * = null gives false. It is declared in the class body, so it is left out of the data class
   * equals and copy.
   */
  val isRunning: Boolean = state.running ?: false

  /**
   * Getters return values from the embedded configuration, not from inspection, so they show what
   * was requested at creation rather than what the daemon reports.
   */
  override fun getAuthConfig(): AuthConfig? {
    return cmdConfig.authConfig
  }

  /**
   * Each with-method returns whatever cmdConfig returns, not this wrapper. A chained call such as
   * info.withName(x).withImage(y) therefore continues on the wrapped command, and state and
   * inspection are not carried along.
   */
  override fun withAuthConfig(authConfig: AuthConfig?): CreateContainerCmd {
    return cmdConfig.withAuthConfig(authConfig)
  }

  override fun getAliases(): List<String?>? {
    return cmdConfig.aliases
  }

  override fun withAliases(aliases: List<String?>?): CreateContainerCmd {
    return cmdConfig.withAliases(aliases)
  }

  /**
   * The spread operator passes the received array back out as separate vararg elements. Without
   * it, the array could not be passed as a vararg argument.
   */
  override fun withAliases(vararg aliases: String?): CreateContainerCmd {
    return cmdConfig.withAliases(*aliases)
  }

  override fun getCmd(): Array<String?>? {
    return cmdConfig.cmd
  }

  override fun withCmd(vararg cmd: String?): CreateContainerCmd {
    return cmdConfig.withCmd(*cmd)
  }

  /**
   * The list overloads forward the list unchanged, including null, so list-based and vararg-based
   * calls reach the matching delegate overload.
   */
  override fun withCmd(cmd: List<String?>?): CreateContainerCmd {
    return cmdConfig.withCmd(cmd)
  }

  override fun getHealthcheck(): HealthCheck? {
    return cmdConfig.healthcheck
  }

  override fun withHealthcheck(healthcheck: HealthCheck?): CreateContainerCmd {
    return cmdConfig.withHealthcheck(healthcheck)
  }

  override fun getArgsEscaped(): Boolean? {
    return cmdConfig.argsEscaped
  }

  override fun withArgsEscaped(argsEscaped: Boolean?): CreateContainerCmd {
    return cmdConfig.withArgsEscaped(argsEscaped)
  }

  override fun getDomainName(): String? {
    return cmdConfig.domainName
  }

  override fun withDomainName(domainName: String?): CreateContainerCmd {
    return cmdConfig.withDomainName(domainName)
  }

  override fun getEntrypoint(): Array<String?>? {
    return cmdConfig.entrypoint
  }

  override fun withEntrypoint(vararg entrypoint: String?): CreateContainerCmd {
    return cmdConfig.withEntrypoint(*entrypoint)
  }

  override fun withEntrypoint(entrypoint: List<String?>?): CreateContainerCmd {
    return cmdConfig.withEntrypoint(entrypoint)
  }

  override fun getEnv(): Array<String?>? {
    return cmdConfig.env
  }

  override fun withEnv(vararg env: String?): CreateContainerCmd {
    return cmdConfig.withEnv(*env)
  }

  override fun withEnv(env: List<String?>?): CreateContainerCmd {
    return cmdConfig.withEnv(env)
  }

  override fun getExposedPorts(): Array<ExposedPort?>? {
    return cmdConfig.exposedPorts
  }

  override fun withExposedPorts(exposedPorts: List<ExposedPort?>?): CreateContainerCmd {
    return cmdConfig.withExposedPorts(exposedPorts)
  }

  override fun withExposedPorts(vararg exposedPorts: ExposedPort?): CreateContainerCmd {
    return cmdConfig.withExposedPorts(*exposedPorts)
  }

  override fun getStopSignal(): String? {
    return cmdConfig.stopSignal
  }

  override fun withStopSignal(stopSignal: String?): CreateContainerCmd {
    return cmdConfig.withStopSignal(stopSignal)
  }

  override fun getStopTimeout(): Int? {
    return cmdConfig.stopTimeout
  }

  override fun withStopTimeout(stopTimeout: Int?): CreateContainerCmd {
    return cmdConfig.withStopTimeout(stopTimeout)
  }

  override fun getHostName(): String? {
    return cmdConfig.hostName
  }

  override fun withHostName(hostName: String?): CreateContainerCmd {
    return cmdConfig.withHostName(hostName)
  }

  override fun getImage(): String? {
    return cmdConfig.image
  }

  override fun withImage(image: String?): CreateContainerCmd {
    return cmdConfig.withImage(image)
  }

  override fun getIpv4Address(): String? {
    return cmdConfig.ipv4Address
  }

  override fun withIpv4Address(ipv4Address: String?): CreateContainerCmd {
    return cmdConfig.withIpv4Address(ipv4Address)
  }

  override fun getIpv6Address(): String? {
    return cmdConfig.ipv6Address
  }

  override fun withIpv6Address(ipv6Address: String?): CreateContainerCmd {
    return cmdConfig.withIpv6Address(ipv6Address)
  }

  /**
   * The map is returned exactly as cmdConfig gives it; this wrapper builds no map of its own.
   */
  override fun getLabels(): Map<String?, String?>? {
    return cmdConfig.labels
  }

  override fun withLabels(labels: Map<String?, String?>?): CreateContainerCmd {
    return cmdConfig.withLabels(labels)
  }

  override fun getMacAddress(): String? {
    return cmdConfig.macAddress
  }

  override fun withMacAddress(macAddress: String?): CreateContainerCmd {
    return cmdConfig.withMacAddress(macAddress)
  }

  override fun getName(): String? {
    return cmdConfig.name
  }

  override fun withName(name: String?): CreateContainerCmd {
    return cmdConfig.withName(name)
  }

  override fun getPortSpecs(): Array<String?>? {
    return cmdConfig.portSpecs
  }

  override fun withPortSpecs(vararg portSpecs: String?): CreateContainerCmd {
    return cmdConfig.withPortSpecs(*portSpecs)
  }

  override fun withPortSpecs(portSpecs: List<String?>?): CreateContainerCmd {
    return cmdConfig.withPortSpecs(portSpecs)
  }

  override fun getUser(): String? {
    return cmdConfig.user
  }

  override fun withUser(user: String?): CreateContainerCmd {
    return cmdConfig.withUser(user)
  }

  override fun getVolumes(): Array<Volume?>? {
    return cmdConfig.volumes
  }

  override fun withVolumes(vararg volumes: Volume?): CreateContainerCmd {
    return cmdConfig.withVolumes(*volumes)
  }

  override fun withVolumes(volumes: List<Volume?>?): CreateContainerCmd {
    return cmdConfig.withVolumes(volumes)
  }

  override fun getWorkingDir(): String? {
    return cmdConfig.workingDir
  }

  override fun withWorkingDir(workingDir: String?): CreateContainerCmd {
    return cmdConfig.withWorkingDir(workingDir)
  }

  /**
   * These flags are nullable Booleans, so callers must treat null apart from false, unlike
   * isRunning, which turns null into false.
   */
  override fun isAttachStderr(): Boolean? {
    return cmdConfig.isAttachStderr
  }

  override fun withAttachStderr(attachStderr: Boolean?): CreateContainerCmd {
    return cmdConfig.withAttachStderr(attachStderr)
  }

  override fun isAttachStdin(): Boolean? {
    return cmdConfig.isAttachStdin
  }

  override fun withAttachStdin(attachStdin: Boolean?): CreateContainerCmd {
    return cmdConfig.withAttachStdin(attachStdin)
  }

  override fun isAttachStdout(): Boolean? {
    return cmdConfig.isAttachStdout
  }

  override fun withAttachStdout(attachStdout: Boolean?): CreateContainerCmd {
    return cmdConfig.withAttachStdout(attachStdout)
  }

  override fun isNetworkDisabled(): Boolean? {
    return cmdConfig.isNetworkDisabled
  }

  override fun withNetworkDisabled(disableNetwork: Boolean?): CreateContainerCmd {
    return cmdConfig.withNetworkDisabled(disableNetwork)
  }

  override fun isStdInOnce(): Boolean? {
    return cmdConfig.isStdInOnce
  }

  override fun withStdInOnce(stdInOnce: Boolean?): CreateContainerCmd {
    return cmdConfig.withStdInOnce(stdInOnce)
  }

  override fun isStdinOpen(): Boolean? {
    return cmdConfig.isStdinOpen
  }

  override fun withStdinOpen(stdinOpen: Boolean?): CreateContainerCmd {
    return cmdConfig.withStdinOpen(stdinOpen)
  }

  override fun isTty(): Boolean? {
    return cmdConfig.isTty
  }

  override fun withTty(tty: Boolean?): CreateContainerCmd {
    return cmdConfig.withTty(tty)
  }

  override fun getOnBuild(): List<String?>? {
    return cmdConfig.onBuild
  }

  override fun withOnBuild(onBuild: List<String?>?): CreateContainerCmd {
    return cmdConfig.withOnBuild(onBuild)
  }

  override fun getHostConfig(): HostConfig? {
    return cmdConfig.hostConfig
  }

  override fun withHostConfig(hostConfig: HostConfig?): CreateContainerCmd {
    return cmdConfig.withHostConfig(hostConfig)
  }

  /**
   * Only the setter is overridden here; the platform value is not exposed through a getter on this
   * wrapper.
   */
  override fun withPlatform(platform: String?): CreateContainerCmd {
    return cmdConfig.withPlatform(platform)
  }

  /**
   * Runs the wrapped command itself. Nothing from state or inspection is sent along with it.
   */
  override fun exec(): CreateContainerResponse {
    return cmdConfig.exec()
  }

  /**
   * Closes the wrapped command. The inspection data held here is unaffected.
   */
  override fun close() {
    cmdConfig.close()
  }
}
