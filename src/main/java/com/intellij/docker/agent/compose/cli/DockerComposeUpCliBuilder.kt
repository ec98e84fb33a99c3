/*
 * Assembles the argument list for docker compose up from many independent flags, plus profiles, a
 * timeout, an exit-code service and scale counts. The setters only record state and can be called
 * in any order. build writes the global options first and then the up word. After that come each
 * enabled flag in a fixed order, then the valued options, the scale pairs, any extra subcommand
 * options and, last, the service names. The beginning is requested with isDockerForWinFixRequired
 * set to true.
 */
package com.intellij.docker.agent.compose.cli

import com.intellij.docker.agent.cli.compose.AbstractDockerComposeCmdCliBuilder
import com.intellij.docker.agent.util.CommandLineData

/**
 * Builder for a `docker compose up` command line. Profiles and compatibility mode are global
 * options and go before the subcommand; the other flags follow it, and service names come last.
 */
class DockerComposeUpCliBuilder : AbstractDockerComposeCmdCliBuilder<DockerComposeUpCliBuilder>() {

  override val thisBuilder: DockerComposeUpCliBuilder
    get() = this

  /**
   * Null and an empty list both add no service names.
   */
  private var services: List<String>? = null
  private var profiles: List<String> = emptyList()
  private var compatibilityMode: Boolean = false
  private var forcedBuild: Boolean = false
  private var noDeps: Boolean = false
  private var detached: Boolean = false
  private var attachDependencies: Boolean = false
  private var noBuild: Boolean = false
  private var noStart: Boolean = false
  private var removeOrphans: Boolean = false
  private var forceRecreate: Boolean = false
  private var renewAnonVolumes: Boolean = false
  private var abortOnContainerExit: Boolean = false
  private var noRecreate: Boolean = false
  private var alwaysRecreate: Boolean = false
  /**
   * Null means no --timeout; zero is still passed, as --timeout 0.
   */
  private var timeout: Int? = null
  /**
   * An empty name is stored as null, so build needs only a null check.
   */
  private var exitCodeFrom: String? = null

  /**
   * Insertion order is kept, so `--scale` options appear in the order the services were added.
   */
  private val scaledServices: MutableMap<String, Int> = LinkedHashMap()

  fun withServices(vararg services: String): DockerComposeUpCliBuilder {
    this.services = listOf(*services)
    return this
  }

  fun withProfiles(profiles: List<String>): DockerComposeUpCliBuilder {
    // The list is copied, so later changes to the caller's list do not alter the profiles.
    this.profiles = profiles.toList()
    return this
  }

  fun withCompatibilityMode(compatibilityMode: Boolean = true): DockerComposeUpCliBuilder {
    this.compatibilityMode = compatibilityMode
    return this
  }

  fun withForcedBuild(forcedBuild: Boolean = true): DockerComposeUpCliBuilder {
    this.forcedBuild = forcedBuild
    return this
  }

  fun withNoDeps(noDeps: Boolean = true): DockerComposeUpCliBuilder {
    this.noDeps = noDeps
    return this
  }

  fun withDetached(detached: Boolean = true): DockerComposeUpCliBuilder {
    this.detached = detached
    return this
  }

  fun withAttachDependencies(attachDependencies: Boolean = true): DockerComposeUpCliBuilder {
    this.attachDependencies = attachDependencies
    return this
  }

  fun withNoBuild(noBuild: Boolean = true): DockerComposeUpCliBuilder {
    this.noBuild = noBuild
    return this
  }

  fun withNoStart(noStart: Boolean = true): DockerComposeUpCliBuilder {
    this.noStart = noStart
    return this
  }

  fun withRemoveOrphans(removeOrphans: Boolean = true): DockerComposeUpCliBuilder {
    this.removeOrphans = removeOrphans
    return this
  }

  fun withForceRecreate(forceRecreate: Boolean = true): DockerComposeUpCliBuilder {
    this.forceRecreate = forceRecreate
    return this
  }

  fun withRenewAnonVolumes(renewAnonVolumes: Boolean = true): DockerComposeUpCliBuilder {
    this.renewAnonVolumes = renewAnonVolumes
    return this
  }

  fun withAbortOnContainerExit(abortOnContainerExit: Boolean = true): DockerComposeUpCliBuilder {
    this.abortOnContainerExit = abortOnContainerExit
    return this
  }

  fun withNoRecreate(noRecreate: Boolean = true): DockerComposeUpCliBuilder {
    this.noRecreate = noRecreate
    return this
  }

  fun withAlwaysRecreate(alwaysRecreate: Boolean = true): DockerComposeUpCliBuilder {
    this.alwaysRecreate = alwaysRecreate
    return this
  }

  /**
   * Shutdown timeout in seconds; null passes no `--timeout`.
   */
  fun withTimeout(timeout: Int?): DockerComposeUpCliBuilder {
    this.timeout = timeout
    return this
  }

  /**
   * A null or empty service name passes no `--exit-code-from`.
   */
  fun withExitCodeFrom(service: String?): DockerComposeUpCliBuilder {
    this.exitCodeFrom = service?.takeIf { it.isNotEmpty() }
    return this
  }

  /**
   * Adds to the scaled services; a service given again keeps its latest number.
   */
  fun withScaledServices(scaledServices: Map<String, Int>): DockerComposeUpCliBuilder {
    // For example, web=2 followed by a map with web=3 and db=1 leaves web=3 and db=1, and web
    // keeps its first position because the map keeps insertion order.
    this.scaledServices.putAll(scaledServices)
    return this
  }

  fun withServiceScaled(service: String, number: Int): DockerComposeUpCliBuilder {
    // Setting an existing service again changes its count but not its place in the --scale order.
    scaledServices[service] = number
    return this
  }

  override fun build(): CommandLineData {
    val commandLineBuilder = buildCommandLineBeginning(isDockerForWinFixRequired = true)
    // Each profile repeats the option; for example, profiles dev and test give --profile dev
    // --profile test.
    for (profile in profiles) {
      commandLineBuilder.addParameters("--profile", profile)
    }
    if (compatibilityMode) {
      commandLineBuilder.addParameter("--compatibility")
    }
    commandLineBuilder.addParameter("up")
    if (forcedBuild) {
      commandLineBuilder.addParameter("--build")
    }
    if (noDeps) {
      commandLineBuilder.addParameter("--no-deps")
    }
    if (detached) {
      commandLineBuilder.addParameter("--detach")
    }
    if (attachDependencies) {
      commandLineBuilder.addParameter("--attach-dependencies")
    }
    if (noBuild) {
      commandLineBuilder.addParameter("--no-build")
    }
    if (noStart) {
      commandLineBuilder.addParameter("--no-start")
    }
    if (removeOrphans) {
      commandLineBuilder.addParameter("--remove-orphans")
    }
    if (forceRecreate) {
      commandLineBuilder.addParameter("--force-recreate")
    }
    if (renewAnonVolumes) {
      commandLineBuilder.addParameter("--renew-anon-volumes")
    }
    if (abortOnContainerExit) {
      commandLineBuilder.addParameter("--abort-on-container-exit")
    }
    if (noRecreate) {
      commandLineBuilder.addParameter("--no-recreate")
    }
    if (alwaysRecreate) {
      // The alwaysRecreate setting maps to the option --always-recreate-deps, not to a flag of the
      // same name.
      commandLineBuilder.addParameter("--always-recreate-deps")
    }
    // The number is written in decimal as given; it is not checked or clamped here.
    timeout?.let {
      commandLineBuilder.addParameters("--timeout", it.toString())
    }
    exitCodeFrom?.let {
      commandLineBuilder.addParameters("--exit-code-from", it)
    }
    // Each entry gives one option; for example, web with 3 gives --scale web=3.
    scaledServices.forEach { (service, number) ->
      commandLineBuilder.addParameters("--scale", "$service=$number")
    }
    subcommandOptions?.let { commandLineBuilder.addParameters(it) }
    // Service names come after every option, matching up [OPTIONS] [SERVICE...].
    services?.let { commandLineBuilder.addParameters(it) }
    return commandLineBuilder
  }
}
