/*
 * Declares the docker build command-line options and pairs each one with a handler produced by an
 * abstract factory method. createAllHandlers builds each Option, passes it to the matching factory
 * and collects the returned handlers into one list, which a subclass uses to parse into its own
 * command type CMD. Subclasses choose the handler objects and where each value is stored.
 * CommaSeparatedListHandler is the one concrete handler here; it splits comma-joined values before
 * passing them on.
 */
package com.intellij.docker.agent.cli.model

import java.util.LinkedList
import java.util.function.BiConsumer

import org.apache.commons.cli.Option

/**
 * CMD is the object the handlers write into; this class fixes the option names and the handler
 * kind for each option, and a subclass supplies the handler objects.
 */
abstract class DockerBuildCliParserBase<CMD> : CliParserBase<CMD>() {
  /**
   * Each call creates new Option objects and one new handler per option, nineteen in all, and
   * returns them in a LinkedList in the order written below.
   */
  override fun createAllHandlers(): List<CliParserBase.OptionHandler<CMD>> {
    val result = LinkedList<CliParserBase.OptionHandler<CMD>>()

    // The build-arg Option comes from the companion function, so it can be created without an
    // instance of this class.
    result.add(buildArgs(buildArgsOption()))

    val cacheFromOption: Option = builder13().longOpt("cache-from").hasArg().build()
    result.add(cacheFrom(cacheFromOption))

    val cpuSharesOption: Option = builder13("c").longOpt("cpu-shares").hasArg().build()
    result.add(cpuShares(cpuSharesOption))

    val cpusetCpusOption: Option = builder13().longOpt("cpuset-cpus").hasArg().build()
    result.add(cpusetCpus(cpusetCpusOption))

    // Options declared with an optional argument, here and for no-cache, pull, quiet and rm, are
    // all paired with a BooleanOptionHandler, so the flag may appear alone or with a value.
    val forceRmOption: Option = builder13().longOpt("force-rm").hasArg().optionalArg(true).build()
    result.add(forceRm(forceRmOption))

    val labelOption: Option = builder13().longOpt("label").hasArg().build()
    result.add(label(labelOption))

    val memoryOption: Option = builder13("m").longOpt("memory").hasArg().build()
    result.add(memory(memoryOption))

    val memorySwapOption: Option = builder13().longOpt("memory-swap").hasArg().build()
    result.add(memorySwap(memorySwapOption))

    val shmSizeOption: Option = builder13().longOpt("shm-size").hasArg().build()
    result.add(shmSize(shmSizeOption))

    val networkOption: Option = builder13().longOpt("network").hasArg().build()
    result.add(network(networkOption))

    val noCacheOption: Option = builder13().longOpt("no-cache").hasArg().optionalArg(true).build()
    result.add(noCache(noCacheOption))

    val pullOption: Option = builder13().longOpt("pull").hasArg().optionalArg(true).build()
    result.add(pull(pullOption))

    val quietOption: Option = builder13("q").longOpt("quiet").hasArg().optionalArg(true).build()
    result.add(quiet(quietOption))

    val rmOption: Option = builder13().longOpt("rm").hasArg().optionalArg(true).build()
    result.add(rm(rmOption))

    val targetOption: Option = builder13().longOpt("target").hasArg().build()
    result.add(target(targetOption))

    val platformOption: Option = builder13().longOpt("platform").hasArg().build()
    result.add(platform(platformOption))

    val secretOption: Option = builder13().longOpt("secret").hasArg().build()
    result.add(secrets(secretOption))

    val sshOption: Option = builder13().longOpt("ssh").hasArg().build()
    result.add(ssh(sshOption))

    val progressOption: Option = builder13().longOpt("progress").hasArg().build()
    result.add(progress(progressOption))

    return result
  }

  /**
   * Each factory receives the Option built in createAllHandlers, and its declared return type
   * fixes which kind of handler consumes that option's values.
   */
  protected abstract fun ssh(option: Option): ListHandler<CMD>

  protected abstract fun progress(option: Option): SingleValueHandler<CMD>

  protected abstract fun secrets(option: Option): ListHandler<CMD>

  protected abstract fun buildArgs(option: Option): LabelListHandler<CMD>

  protected abstract fun cacheFrom(option: Option): CommaSeparatedListHandler<CMD>

  protected abstract fun cpuShares(option: Option): SingleValueHandler<CMD>

  protected abstract fun cpusetCpus(option: Option): SingleValueHandler<CMD>

  protected abstract fun forceRm(option: Option): BooleanOptionHandler<CMD>

  protected abstract fun label(option: Option): LabelListHandler<CMD>

  protected abstract fun memory(option: Option): MemoryOptionHandler<CMD>

  protected abstract fun memorySwap(option: Option): MemoryOptionHandler<CMD>

  protected abstract fun shmSize(option: Option): MemoryOptionHandler<CMD>

  protected abstract fun network(option: Option): SingleValueHandler<CMD>

  protected abstract fun noCache(option: Option): BooleanOptionHandler<CMD>

  protected abstract fun pull(option: Option): BooleanOptionHandler<CMD>

  protected abstract fun quiet(option: Option): BooleanOptionHandler<CMD>

  protected abstract fun rm(option: Option): BooleanOptionHandler<CMD>

  protected abstract fun target(option: Option): SingleValueHandler<CMD>

  protected abstract fun platform(option: Option): SingleValueHandler<CMD>

  /**
   * The setter receives the cleaned array from the superclass, so a subclass only decides where
   * the entries are stored.
   */
  protected class CommaSeparatedListHandler<CMD>(option: Option, setter: BiConsumer<CMD, Array<String>>) : StringListHandler<CMD>(option, setter) {
    // Each value may hold several comma-separated entries; empty entries are dropped.
    override fun handleValueList(values: Array<String>) {
      // Example: values ["a,b", ",c,"] split into [a, b] and ["", c, ""], dropLastWhile trims that
      // to ["", c], so pieces becomes [a, b, "", c].
      val pieces = LinkedList<String>()
      for (next in values) {
        pieces.addAll(next.split(",").dropLastWhile { it.isEmpty() })
      }
      // The filter is still needed because split keeps leading and inner empty entries, which
      // dropLastWhile leaves alone; for the example above it yields [a, b, c], and an empty values
      // array yields an empty array.
      super.handleValueList(pieces.filter(String::isNotEmpty).toTypedArray())
    }
  }

  companion object {
    fun buildArgsOption(): Option = builder13().longOpt("build-arg").hasArg().build()
  }
}
