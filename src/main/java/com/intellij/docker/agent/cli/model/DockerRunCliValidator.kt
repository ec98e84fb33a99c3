/*
 * Supplies the shared run-option parser with handlers that record values on a
 * NormalizedCommandLine instead of configuring a container. tryValidateCliOptions creates an empty
 * line and lets doParse feed the options to the handlers. It then returns the filled line or lets
 * a ParseException escape. Most options map to a generic printer chosen by value shape: single,
 * boolean, numeric, memory, list or mapped list. Mount, attach, env-file, link, publish, ipc,
 * ulimit and gpus keep their base handler's checking and then register either the raw text or text
 * rebuilt from the parsed form.
 */
package com.intellij.docker.agent.cli.model

import com.intellij.docker.agent.settings.DockerDeviceRequest
import org.apache.commons.cli.Option
import org.apache.commons.cli.ParseException

/**
 * Parses run options into a NormalizedCommandLine rather than a create-container command; values
 * are checked by the same handlers as for the real run and printed back as given.
 */
class DockerRunCliValidator(private val strict: Boolean = true) : DockerRunCliParserBase<NormalizedCommandLine>(), NormalizedCommandLine.CliValidator {
  /**
   * Delegates to the base class's createAllHandlers on every call; nothing is cached here.
   */
  override fun getHandlers(): List<OptionHandler<NormalizedCommandLine>> = createAllHandlers()

  /**
   * An invalid option surfaces as the ParseException from doParse, and the partly filled line is
   * never returned.
   */
  @Throws(ParseException::class)
  override fun tryValidateCliOptions(optionsLine: Array<String>): NormalizedCommandLine {
    // A new line is made on each call, and the handlers write into it during doParse.
    val cmd = NormalizedCommandLine()
    // The strict flag from the constructor, true by default, is passed to doParse unchanged.
    this.doParse(cmd, optionsLine, strict)
    return cmd
  }

  /**
   * Each helper builds a new printer bound to its option, so no printer instance is shared between
   * options.
   */
  private fun single(option: Option) = NormalizedCommandLine.SingleValuePrinter(option)
  private fun memoryPrinter(option: Option) = NormalizedCommandLine.MemoryOptionPrinter(option)
  private fun bool(option: Option) = NormalizedCommandLine.BooleanValuePrinter(option)
  private fun list(option: Option) = NormalizedCommandLine.StringListPrinter(option)
  private fun mapped(option: Option) = NormalizedCommandLine.MappedListPrinter(option)

  /**
   * Every factory here returns a handler targeting NormalizedCommandLine, so name, hostname and
   * user are recorded with no option-specific logic in this class.
   */
  override fun name(option: Option): SingleValueHandler<NormalizedCommandLine> = single(option)
  override fun hostname(option: Option): SingleValueHandler<NormalizedCommandLine> = single(option)
  override fun user(option: Option): SingleValueHandler<NormalizedCommandLine> = single(option)
  /**
   * All six memory-related options, swappiness included, use MemoryOptionPrinter rather than an
   * integer printer.
   */
  override fun memory(option: Option): MemoryOptionHandler<NormalizedCommandLine> = memoryPrinter(option)
  override fun memorySwap(option: Option): MemoryOptionHandler<NormalizedCommandLine> = memoryPrinter(option)
  override fun memorySwappiness(option: Option): MemoryOptionHandler<NormalizedCommandLine> = memoryPrinter(option)
  override fun shmSize(option: Option): MemoryOptionHandler<NormalizedCommandLine> = memoryPrinter(option)
  override fun kernelMemory(option: Option): MemoryOptionHandler<NormalizedCommandLine> = memoryPrinter(option)
  override fun memoryReservation(option: Option): MemoryOptionHandler<NormalizedCommandLine> = memoryPrinter(option)
  override fun cpusetCpus(option: Option): SingleValueHandler<NormalizedCommandLine> = single(option)
  /**
   * Numeric options keep their own value types: integer for CPU shares and blkio weight, long for
   * CPU period and quota, and double for cpus.
   */
  override fun cpuShares(option: Option): IntegerOptionHandler<NormalizedCommandLine> = NormalizedCommandLine.IntegerValuePrinter(option)
  override fun cpuPeriod(option: Option): LongOptionHandler<NormalizedCommandLine> = NormalizedCommandLine.LongValuePrinter(option)
  override fun cpuQuota(option: Option): LongOptionHandler<NormalizedCommandLine> = NormalizedCommandLine.LongValuePrinter(option)
  override fun cpusetMems(option: Option): SingleValueHandler<NormalizedCommandLine> = single(option)
  override fun cpus(option: Option): DoubleOptionHandler<NormalizedCommandLine> = NormalizedCommandLine.DoubleValuePrinter(option)
  override fun blkioWeight(option: Option): IntegerOptionHandler<NormalizedCommandLine> = NormalizedCommandLine.IntegerValuePrinter(option)
  /**
   * Every boolean flag goes through the same BooleanValuePrinter, whatever effect that flag has
   * when a real container is built.
   */
  override fun oomKillDisable(option: Option): BooleanOptionHandler<NormalizedCommandLine> = bool(option)
  override fun detach(option: Option): BooleanOptionHandler<NormalizedCommandLine> = bool(option)
  override fun tty(option: Option): BooleanOptionHandler<NormalizedCommandLine> = bool(option)
  override fun interactive(option: Option): BooleanOptionHandler<NormalizedCommandLine> = bool(option)
  /**
   * Environment entries, exposed ports, volumes, lxc-conf and log options are kept as plain string
   * lists.
   */
  override fun env(option: Option): ListHandler<NormalizedCommandLine> = list(option)
  override fun entrypoint(option: Option): SingleValueHandler<NormalizedCommandLine> = single(option)
  override fun workingDir(option: Option): SingleValueHandler<NormalizedCommandLine> = single(option)
  override fun expose(option: Option): ListHandler<NormalizedCommandLine> = list(option)
  /**
   * list() returns a StringListPrinter here and also for ListHandler options above, so that
   * printer type must satisfy both handler contracts.
   */
  override fun addHost(option: Option): StringListHandler<NormalizedCommandLine> = list(option)
  /**
   * Labels get their own printer type to match the LabelListHandler contract.
   */
  override fun label(option: Option): LabelListHandler<NormalizedCommandLine> = NormalizedCommandLine.LabelListPrinter(option)
  override fun securityOpt(option: Option): ListHandler<NormalizedCommandLine> = list(option)
  override fun volume(option: Option): ListHandler<NormalizedCommandLine> = list(option)
  override fun lxcConf(option: Option): ListHandler<NormalizedCommandLine> = list(option)
  override fun logDriver(option: Option): SingleValueHandler<NormalizedCommandLine> = single(option)
  override fun logOpt(option: Option): ListHandler<NormalizedCommandLine> = list(option)
  override fun macAddress(option: Option): SingleValueHandler<NormalizedCommandLine> = single(option)
  override fun publishAll(option: Option): BooleanOptionHandler<NormalizedCommandLine> = bool(option)
  override fun privileged(option: Option): BooleanOptionHandler<NormalizedCommandLine> = bool(option)
  override fun dns(option: Option): StringListHandler<NormalizedCommandLine> = list(option)
  override fun dnsSearch(option: Option): StringListHandler<NormalizedCommandLine> = list(option)
  /**
   * MappedListPrinter serves volumes-from, cap-add, cap-drop and device, and the star projection
   * leaves its mapped element type open.
   */
  override fun volumesFrom(option: Option): MappedListHandler<NormalizedCommandLine, *> = mapped(option)
  override fun cidfile(option: Option): SingleValueHandler<NormalizedCommandLine> = single(option)
  override fun platform(option: Option): SingleValueHandler<NormalizedCommandLine> = single(option)
  override fun capAdd(option: Option): MappedListHandler<NormalizedCommandLine, *> = mapped(option)
  override fun capDrop(option: Option): MappedListHandler<NormalizedCommandLine, *> = mapped(option)
  override fun restart(option: Option): SingleValueHandler<NormalizedCommandLine> = single(option)
  override fun network(option: Option): SingleValueHandler<NormalizedCommandLine> = single(option)
  override fun networkAlias(option: Option): ListHandler<NormalizedCommandLine> = list(option)
  override fun ip(option: Option): SingleValueHandler<NormalizedCommandLine> = single(option)
  override fun ip6(option: Option): SingleValueHandler<NormalizedCommandLine> = single(option)
  override fun device(option: Option): MappedListHandler<NormalizedCommandLine, *> = mapped(option)
  override fun runtime(option: Option): SingleValueHandler<NormalizedCommandLine> = single(option)
  override fun rm(option: Option): BooleanOptionHandler<NormalizedCommandLine> = bool(option)
  override fun groupAdd(option: Option): StringListHandler<NormalizedCommandLine> = list(option)
  override fun cgroupParent(option: Option): SingleValueHandler<NormalizedCommandLine> = single(option)
  /**
   * sysctl is recorded as one single value here, not as a list.
   */
  override fun sysctl(option: Option): SingleValueHandler<NormalizedCommandLine> = single(option)
  override fun init(option: Option): BooleanOptionHandler<NormalizedCommandLine> = bool(option)

  /**
   * The consumer handed to the base handler does nothing, because the values are registered
   * verbatim after parsing.
   */
  override fun mount(option: Option): MountOptionHandler<NormalizedCommandLine> =
    object : MountOptionHandler<NormalizedCommandLine>(option, { _, _ -> }) {
      override fun handleValueList(values: Array<String>) {
        // The results of parseMount are discarded, so its only effect here is any exception it
        // throws for a bad mount.
        values.forEach { parseMount(it) }
        // If any value fails to parse, this line is never reached, so a list with one bad mount
        // records none of its values.
        cmd.registerMany(option, values)
      }
    }

  override fun attach(option: Option): AttachOptionHandler<NormalizedCommandLine> =
    object : AttachOptionHandler<NormalizedCommandLine>(option, { _, _ -> }, { _, _ -> }, { _, _ -> }) {
      override fun handleValueList(values: Array<String>) {
        // The raw values are registered only if the base handling returns without throwing.
        super.handleValueList(values)
        cmd.registerMany(option, values)
      }
    }

  /**
   * The handler checks env files by reading them but records only the file paths.
   */
  override fun envFile(option: Option): EnvFileListHandler = object : EnvFileListHandler(option) {
    override fun handleValueList(values: Array<String>) {
      // Reading the files checks that they exist, relative to the context folder if it is set.
      super.handleValueList(values)
      cmd.registerMany(option, values)
    }

    // Variables read from the files are dropped on purpose, since only the paths are recorded.
    override fun handleEnvVars(vars: Array<String>) {}
  }

  /**
   * The consumer receives the whole list of built links and registers it in one call.
   */
  override fun link(option: Option): LinkOptionHandler<NormalizedCommandLine, *> =
    object : LinkOptionHandler<NormalizedCommandLine, String>(option, { cmd, links -> cmd.registerMany(option, links.toTypedArray()) }) {
      // Links are rebuilt as strings: name db with alias db records db, and name db with alias
      // data records db:data.
      override fun createLink(name: String, alias: String): String = if (name == alias) name else "$name:$alias"
    }

  /**
   * Each port spec is recorded through its rawText, one entry per spec, in the order the handler
   * passes them.
   */
  override fun publish(option: Option): PortBindingOptionHandler<NormalizedCommandLine> =
    PortBindingOptionHandler(option) { cmd, specs -> cmd.registerMany(option, specs.map { it.rawText }.toTypedArray()) }

  /**
   * The IPC value is registered as a single value once the base handler passes it on.
   */
  override fun ipc(option: Option): IPCOptionHandler<NormalizedCommandLine> =
    IPCOptionHandler(option) { cmd, value -> cmd.registerOneValue(option, value) }

  override fun ulimit(option: Option): UlimitOptionHandler<NormalizedCommandLine> = object : UlimitOptionHandler<NormalizedCommandLine>(option) {
    override fun handleUlimits(limits: List<CliUlimit>) {
      // Each limit is written back as name=soft:hard, so a limit nofile with soft 1024 and hard
      // 2048 records nofile=1024:2048, with one registration per limit.
      limits.forEach { cmd.registerOneValue(option, "${it.name}=${it.soft}:${it.hard}") }
    }
  }

  override fun gpus(option: Option): GpuDeviceRequestHandler<NormalizedCommandLine> = object : GpuDeviceRequestHandler<NormalizedCommandLine>(option) {
    // The base handleEachValue does the checking, and the raw value is recorded only if that call
    // returns normally.
    override fun handleEachValue(value: String) {
      super.handleEachValue(value)
      cmd.registerOneValue(option, value)
    }

    // Left empty so no device request object is kept; only the raw value from handleEachValue is
    // recorded.
    override fun handleDeviceRequest(request: DockerDeviceRequest) {}
  }
}
