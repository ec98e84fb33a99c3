/*
 * Collects settings for a compose build call through chained setters and turns them into a
 * CommandLineData when build() is called. Each with* method stores one field and returns the same
 * builder, so calls can come in any order. A later call overwrites the earlier value, except
 * withBuildArg, which adds to a map. build() starts from the command line beginning supplied by
 * the base class and appends the build subcommand. It then adds flags in a fixed order and puts
 * service names last.
 */
package com.intellij.docker.compose.cli

import com.intellij.docker.agent.cli.compose.AbstractDockerComposeCmdCliBuilder
import com.intellij.docker.agent.util.CommandLineData

class DockerComposeBuildCliBuilder : AbstractDockerComposeCmdCliBuilder<DockerComposeBuildCliBuilder>() {

  /**
   * Null means no service names are added; each withServices call replaces the previous list
   * instead of adding to it.
   */
  private var services: List<String>? = null

  override val thisBuilder: DockerComposeBuildCliBuilder
    get() = this

  fun withServices(vararg services: String): DockerComposeBuildCliBuilder {
    this.services = listOf<String>(*services)
    return this
  }

  /**
   * Keyed by argument name, so setting a key twice keeps the last value, while the LinkedHashMap
   * keeps the order in which keys were first added for the emitted pairs.
   */
  private var buildArg: MutableMap<String, String> = LinkedHashMap<String, String>()

  fun withBuildArg(key: String, value: String): DockerComposeBuildCliBuilder {
    buildArg[key] = value
    return this
  }

  private var compress: Boolean = false

  fun withCompress(compress: Boolean = true): DockerComposeBuildCliBuilder {
    this.compress = compress
    return this
  }

  private var forceRm: Boolean = false

  fun withForceRm(forceRm: Boolean = true): DockerComposeBuildCliBuilder {
    this.forceRm = forceRm
    return this
  }

  private var memory: String? = null

  fun withMemory(memory: String): DockerComposeBuildCliBuilder {
    this.memory = memory
    return this
  }

  private var noCache: Boolean = false

  fun withNoCache(noCache: Boolean = true): DockerComposeBuildCliBuilder {
    this.noCache = noCache
    return this
  }

  private var noRm: Boolean = false

  fun withNoRm(noRm: Boolean = true): DockerComposeBuildCliBuilder {
    this.noRm = noRm
    return this
  }

  private var parallel: Boolean = false

  fun withParallel(parallel: Boolean = true): DockerComposeBuildCliBuilder {
    this.parallel = parallel
    return this
  }

  /**
   * auto is treated as the default and produces no flag; any other value is passed after
   * --progress as the enum constant's name.
   */
  private var progress: ProgressFlag = ProgressFlag.auto

  fun withProgress(progress: ProgressFlag): DockerComposeBuildCliBuilder {
    this.progress = progress
    return this
  }

  private var pull: Boolean = false

  fun withPull(pull: Boolean = true): DockerComposeBuildCliBuilder {
    this.pull = pull
    return this
  }

  private var quiet: Boolean = false

  fun withQuiet(quiet: Boolean = true): DockerComposeBuildCliBuilder {
    this.quiet = quiet
    return this
  }

  override fun build(): CommandLineData {
    val commandLineBuilder = buildCommandLineBeginning()
    commandLineBuilder.addParameter("build")
    // Each entry becomes its own flag pair, e.g. key VERSION and value 1.2 give --build-arg
    // VERSION=1.2, with no quoting added.
    buildArg.forEach { key: String, value: String ->
      commandLineBuilder.addParameters(listOf<String>("--build-arg", key + "=" + value))
    }
    if (compress) {
      commandLineBuilder.addParameter("--compress")
    }
    if (forceRm) {
      commandLineBuilder.addParameter("--force-rm")
    }
    if (memory != null) {
      commandLineBuilder.addParameters(listOf<String>("--memory", memory!!))
    }
    if (noCache) {
      commandLineBuilder.addParameter("--no-cache")
    }
    if (noRm) {
      commandLineBuilder.addParameter("--no-rm")
    }
    if (parallel) {
      commandLineBuilder.addParameter("--parallel")
    }
    if (progress != ProgressFlag.auto) {
      commandLineBuilder.addParameters(listOf<String>("--progress", progress.name))
    }
    if (pull) {
      commandLineBuilder.addParameter("--pull")
    }
    if (quiet) {
      commandLineBuilder.addParameter("--quiet")
    }
    // Services come after all options, so the result reads as build, then options, then service
    // names.
    if (services != null) {
      for (service in services!!) {
        commandLineBuilder.addParameter(service)
      }
    }
    return commandLineBuilder
  }
}
