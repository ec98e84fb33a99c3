/*
 * Maps docker build command-line options onto a docker-java BuildImageCmd. A caller passes the
 * command object and the raw option tokens to parse, which hands them to the inherited doParse.
 * Each override supplies the handler for one option, built around a lambda or a named closure
 * object that writes the option's value into the command through a BuildImageCmd setter. The
 * secret, progress and ssh handlers throw UnsupportedOperationException if they are ever invoked.
 * Parse failures and illegal-option failures from doParse are rethrown as ApiTaskException.
 */
package com.intellij.docker.agent.cli.model

import com.github.dockerjava.api.command.BuildImageCmd
import com.intellij.docker.agent.ApiTaskException
import org.apache.commons.cli.Option
import org.apache.commons.cli.ParseException

class DockerBuildCliParser : DockerBuildCliParserBase<BuildImageCmd>() {
  @Throws(ApiTaskException::class)
  fun parse(cmd: BuildImageCmd?, optionsLine: Array<String?>?) {
    try {
      // Only ParseException and IllegalOptionException are wrapped, so callers see one checked
      // type for bad input. Other exceptions thrown during doParse, such as
      // UnsupportedOperationException from the handlers below, are not caught here and propagate
      // unchanged.
      super.doParse(cmd, optionsLine, false)
    }
    catch (e: ParseException) {
      throw ApiTaskException(e)
    }
    catch (e: IllegalOptionException) {
      throw ApiTaskException(e)
    }
  }

  override fun buildArgs(option: Option): LabelListHandler<BuildImageCmd> {
    return object : LabelListHandler<BuildImageCmd>(option) {
      /**
       * Each map entry becomes one build argument on the handler's cmd. For example,
       * {"A":"1","B":null} calls withBuildArg("A","1") and then withBuildArg("B",null). A null map
       * adds no build arguments.
       */
      override fun handleLabelsMap(parsedMap: Map<String?, String?>?) {
        if (parsedMap == null) return

        for ((key, value) in parsedMap) {
          cmd.withBuildArg(key, value)
        }
      }
    }
  }

  override fun secrets(option: Option): ListHandler<BuildImageCmd> {
    // The lambda ignores its arguments and always throws, so a secret option fails as soon as its
    // handler is applied.
    return StringListHandler<BuildImageCmd>(option, { _, _ -> throw UnsupportedOperationException("'secret' argument does not supported in docker-java") })
  }

  override fun progress(option: Option): SingleValueHandler<BuildImageCmd> {
    return EachValueHandler<BuildImageCmd>(option, { _, _ -> throw UnsupportedOperationException("'progress' argument does not supported in docker-java") })
  }

  override fun ssh(option: Option): ListHandler<BuildImageCmd> {
    return StringListHandler<BuildImageCmd>(option, { _, _ -> throw UnsupportedOperationException("'ssh' argument does not supported in docker-java") })
  }

  override fun cacheFrom(option: Option): CommaSeparatedListHandler<BuildImageCmd> {
    // The values are converted to a set before being passed to withCacheFrom. Duplicates collapse,
    // so ["a","b","a"] becomes {"a","b"}. A null array passes null through.
    return CommaSeparatedListHandler<BuildImageCmd>(option, { cmd: BuildImageCmd, buildArgsList: Array<String>? ->
      cmd.withCacheFrom(buildArgsList?.toSet())
    } )
  }

  override fun cpuShares(option: Option): EachValueHandler<BuildImageCmd> {
    return EachValueHandler<BuildImageCmd>(option, { cmd: BuildImageCmd, cpuShares: String? -> cmd.withCpushares(cpuShares) }, )
  }

  override fun cpusetCpus(option: Option): SingleValueHandler<BuildImageCmd> {
    return EachValueHandler<BuildImageCmd>(option, { cmd: BuildImageCmd, cpuSetCpus: String? -> cmd.withCpusetcpus(cpuSetCpus) })
  }

  override fun forceRm(option: Option): BooleanOptionHandler<BuildImageCmd> {
    return BooleanOptionHandlerImpl<BuildImageCmd>(option, { cmd: BuildImageCmd, forceRm: Boolean? -> cmd.withForcerm(forceRm) } )
  }

  override fun label(option: Option): LabelListHandler<BuildImageCmd> {
    // The label handler receives two lambdas: one reads the command's current labels and the other
    // writes a labels map back with withLabels.
    return LabelListHandlerImpl<BuildImageCmd>(option, { cmd: BuildImageCmd -> cmd.labels }, { cmd: BuildImageCmd, labels: MutableMap<String?, String?>? ->
      cmd.withLabels(
        labels)
    } )
  }

  override fun memory(option: Option): MemoryOptionHandler<BuildImageCmd> {
    // The handler passes the setter a Long. Memory goes to withMemory here, and memory-swap goes
    // to withMemswap below.
    return MemoryOptionHandler<BuildImageCmd>(option, { cmd: BuildImageCmd, memory: Long? -> cmd.withMemory(memory) })
  }

  override fun memorySwap(option: Option): MemoryOptionHandler<BuildImageCmd> {
    return MemoryOptionHandler<BuildImageCmd>(option, { cmd: BuildImageCmd, memorySwap: Long? -> cmd.withMemswap(memorySwap) } )
  }

  override fun shmSize(option: Option): MemoryOptionHandler<BuildImageCmd> {
    return MemoryOptionHandler<BuildImageCmd>(option, DockerBuildCliParserShmSizeClosure)
  }

  override fun network(option: Option): SingleValueHandler<BuildImageCmd> {
    return EachValueHandler<BuildImageCmd>(option, { cmd: BuildImageCmd, network: String? -> cmd.withNetworkMode(network) } )
  }

  override fun noCache(option: Option): BooleanOptionHandler<BuildImageCmd> {
    // Boolean options pass a nullable Boolean straight to the matching setter. The same applies to
    // force-rm and pull.
    return BooleanOptionHandlerImpl<BuildImageCmd>(option, { cmd: BuildImageCmd, noCache: Boolean? -> cmd.withNoCache(noCache) } )
  }

  override fun pull(option: Option): BooleanOptionHandler<BuildImageCmd> {
    return BooleanOptionHandlerImpl<BuildImageCmd>(option, { cmd: BuildImageCmd, pull: Boolean? -> cmd.withPull(pull) }, )
  }

  override fun quiet(option: Option): BooleanOptionHandler<BuildImageCmd> {
    return BooleanOptionHandlerImpl<BuildImageCmd>(option, DockerBuildCliParserQuietClosure)
  }

  override fun rm(option: Option): BooleanOptionHandler<BuildImageCmd> {
    return BooleanOptionHandlerImpl<BuildImageCmd>(option, DockerBuildCliParserRmClosure)
  }

  override fun target(option: Option): SingleValueHandler<BuildImageCmd> {
    return EachValueHandler<BuildImageCmd>(option, DockerBuildCliParserTargetClosure)
  }

  override fun platform(option: Option): SingleValueHandler<BuildImageCmd> {
    return EachValueHandler<BuildImageCmd>(option, { cmd: BuildImageCmd, platform: String? -> cmd.withPlatform(platform) } )
  }
}
