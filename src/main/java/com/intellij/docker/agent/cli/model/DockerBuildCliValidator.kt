/*
 * Checks a docker build options line by parsing it into a NormalizedCommandLine instead of a real
 * build command. tryValidateCliOptions creates a fresh NormalizedCommandLine, runs the inherited
 * doParse over the option strings with the strict flag, and returns the filled object. Every
 * factory returns one of the NormalizedCommandLine printer classes, except cacheFrom, which reuses
 * the base class's comma splitter and stores the result through registerMany.
 */
package com.intellij.docker.agent.cli.model

import org.apache.commons.cli.Option
import org.apache.commons.cli.ParseException

/**
 * strict defaults to true and is passed unchanged to doParse on every call; its effect is decided
 * inside doParse.
 */
class DockerBuildCliValidator(private val strict: Boolean = true) : DockerBuildCliParserBase<NormalizedCommandLine>(), NormalizedCommandLine.CliValidator {
  /**
   * Each call builds a new handler list with new Option objects, so no list is shared between
   * callers.
   */
  override fun getHandlers(): List<OptionHandler<NormalizedCommandLine>> = createAllHandlers()

  @Throws(ParseException::class)
  override fun tryValidateCliOptions(optionsLine: Array<String>): NormalizedCommandLine {
    val cmd = NormalizedCommandLine()
    this.doParse(cmd, optionsLine, strict)
    return cmd
  }

  /**
   * build-arg and label both use LabelListPrinter.
   */
  override fun buildArgs(option: Option): LabelListHandler<NormalizedCommandLine> =
    NormalizedCommandLine.LabelListPrinter(option)

  override fun cacheFrom(option: Option): CommaSeparatedListHandler<NormalizedCommandLine> =
    CommaSeparatedListHandler<NormalizedCommandLine>(option) { cmd, strings -> cmd.registerMany(option, strings) }

  override fun cpuShares(option: Option): SingleValueHandler<NormalizedCommandLine> =
    NormalizedCommandLine.SingleValuePrinter(option)

  override fun progress(option: Option): SingleValueHandler<NormalizedCommandLine> =
    NormalizedCommandLine.SingleValuePrinter(option)

  override fun cpusetCpus(option: Option): SingleValueHandler<NormalizedCommandLine> =
    NormalizedCommandLine.SingleValuePrinter(option)

  /**
   * secret and ssh use StringListPrinter, so their values are not split on commas.
   */
  override fun secrets(option: Option): ListHandler<NormalizedCommandLine> = NormalizedCommandLine.StringListPrinter(option)

  override fun ssh(option: Option): ListHandler<NormalizedCommandLine> = NormalizedCommandLine.StringListPrinter(option)

  /**
   * The five optional-argument flags all use BooleanValuePrinter.
   */
  override fun forceRm(option: Option): BooleanOptionHandler<NormalizedCommandLine> = NormalizedCommandLine.BooleanValuePrinter(option)

  override fun label(option: Option): LabelListHandler<NormalizedCommandLine> = NormalizedCommandLine.LabelListPrinter(option)

  /**
   * memory, memory-swap and shm-size share MemoryOptionPrinter.
   */
  override fun memory(option: Option): MemoryOptionHandler<NormalizedCommandLine> = NormalizedCommandLine.MemoryOptionPrinter(option)

  override fun memorySwap(option: Option): MemoryOptionHandler<NormalizedCommandLine> = NormalizedCommandLine.MemoryOptionPrinter(option)

  override fun shmSize(option: Option): MemoryOptionHandler<NormalizedCommandLine> = NormalizedCommandLine.MemoryOptionPrinter(option)

  override fun network(option: Option): SingleValueHandler<NormalizedCommandLine> = NormalizedCommandLine.SingleValuePrinter(option)

  override fun noCache(option: Option): BooleanOptionHandler<NormalizedCommandLine> = NormalizedCommandLine.BooleanValuePrinter(option)

  override fun pull(option: Option): BooleanOptionHandler<NormalizedCommandLine> = NormalizedCommandLine.BooleanValuePrinter(option)

  override fun quiet(option: Option): BooleanOptionHandler<NormalizedCommandLine> = NormalizedCommandLine.BooleanValuePrinter(option)

  override fun rm(option: Option): BooleanOptionHandler<NormalizedCommandLine> = NormalizedCommandLine.BooleanValuePrinter(option)

  override fun target(option: Option): SingleValueHandler<NormalizedCommandLine> = NormalizedCommandLine.SingleValuePrinter(option)

  override fun platform(option: Option): SingleValueHandler<NormalizedCommandLine> = NormalizedCommandLine.SingleValuePrinter(option)
}
