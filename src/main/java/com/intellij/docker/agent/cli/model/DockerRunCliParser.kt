/*
 * Turns a docker-run style option line into settings on a docker-java CreateContainerCmd. Each
 * override of the base parser builds the handler for one option around a lambda or closure object;
 * the handler writes the parsed value either onto the command itself or onto its HostConfig. The
 * HostConfig is created on first use by findOrCreateHostConfig, and every later handler writes
 * into that same instance. parse is the entry point: it hands the line to the base class's doParse
 * and wraps parse and illegal-option errors into ApiTaskException. ExposeHandler and the companion
 * helpers hold the port, environment, log-config and host-config plumbing that several handlers
 * share.
 */
package com.intellij.docker.agent.cli.model

import com.github.dockerjava.api.command.CreateContainerCmd
import com.github.dockerjava.api.model.Capability
import com.github.dockerjava.api.model.Device
import com.github.dockerjava.api.model.ExposedPort
import com.github.dockerjava.api.model.HostConfig
import com.github.dockerjava.api.model.InternetProtocol
import com.github.dockerjava.api.model.Link
import com.github.dockerjava.api.model.LogConfig
import com.github.dockerjava.api.model.LxcConf
import com.github.dockerjava.api.model.Ports
import com.github.dockerjava.api.model.RestartPolicy
import com.github.dockerjava.api.model.VolumesFrom
import com.intellij.docker.agent.ApiTaskException
import com.intellij.docker.agent.ValueTransfer
import com.intellij.docker.agent.settings.DockerPortSpec
import com.intellij.docker.agent.util.nullize
import org.apache.commons.cli.Option
import org.apache.commons.cli.ParseException
import java.util.Locale
import java.util.function.BiConsumer
import java.util.function.BiFunction

/**
 * Binds each option factory of DockerRunCliParserBase to CreateContainerCmd. Most methods only
 * choose a handler type, such as a single value, a list, a boolean, a number or a memory size, and
 * say where its result is stored.
 */
class DockerRunCliParser : DockerRunCliParserBase<CreateContainerCmd>() {
  @Throws(ApiTaskException::class)
  fun parse(cmd: CreateContainerCmd, optionsLine: Array<String>) {
    // Callers see only ApiTaskException. Both commons-cli ParseException and
    // IllegalOptionException thrown by a handler are wrapped, and the original is kept as the
    // cause.
    try {
      super.doParse(cmd, optionsLine, false)
    }
    catch (e: ParseException) {
      throw ApiTaskException(e)
    }
    catch (e: IllegalOptionException) {
      throw ApiTaskException(e)
    }
  }

  override fun name(option: Option): SingleValueHandler<CreateContainerCmd> =
    EachValueHandler(option, DockerRunCliParserNameClosure)

  override fun hostname(option: Option): SingleValueHandler<CreateContainerCmd> =
    EachValueHandler(option, DockerRunCliParserHostnameClosure)

  override fun user(option: Option): SingleValueHandler<CreateContainerCmd> =
    EachValueHandler(option, DockerRunCliParserUserClosure)

  /**
   * The memory-related options share MemoryOptionHandler. Each lambda here only stores the value
   * that handler produced on the shared HostConfig.
   */
  override fun memory(option: Option): MemoryOptionHandler<CreateContainerCmd> =
    MemoryOptionHandler(option) { cmd, value -> findOrCreateHostConfig(cmd).withMemory(value) }

  override fun memorySwap(option: Option): MemoryOptionHandler<CreateContainerCmd> =
    MemoryOptionHandler(option) { cmd, value -> findOrCreateHostConfig(cmd).withMemorySwap(value) }

  override fun memorySwappiness(option: Option): MemoryOptionHandler<CreateContainerCmd> =
    MemoryOptionHandler(option) { cmd, value -> findOrCreateHostConfig(cmd).withMemorySwappiness(value) }

  override fun shmSize(option: Option): MemoryOptionHandler<CreateContainerCmd> =
    MemoryOptionHandler(option) { cmd, size -> findOrCreateHostConfig(cmd).withShmSize(size) }

  override fun mount(option: Option): MountOptionHandler<CreateContainerCmd> =
    MountOptionHandler(option) { cmd, mounts -> findOrCreateHostConfig(cmd).withMounts(mounts) }

  override fun kernelMemory(option: Option): MemoryOptionHandler<CreateContainerCmd> =
    MemoryOptionHandler(option) { cmd, size -> findOrCreateHostConfig(cmd).withKernelMemory(size) }

  override fun memoryReservation(option: Option): MemoryOptionHandler<CreateContainerCmd> =
    MemoryOptionHandler(option) { cmd, size -> findOrCreateHostConfig(cmd).withMemoryReservation(size) }

  /**
   * The cpuset string is passed on as given. No range or list syntax is checked here.
   */
  override fun cpusetCpus(option: Option): SingleValueHandler<CreateContainerCmd> =
    EachValueHandler(option) { cmd, value -> findOrCreateHostConfig(cmd).withCpusetCpus(value) }

  override fun cpuShares(option: Option): IntegerOptionHandler<CreateContainerCmd> =
    IntegerOptionHandler(option) { cmd, value -> findOrCreateHostConfig(cmd).withCpuShares(value) }

  override fun cpuPeriod(option: Option): LongOptionHandler<CreateContainerCmd> =
    LongOptionHandler(option) { cmd, value -> findOrCreateHostConfig(cmd).withCpuPeriod(value) }

  override fun cpuQuota(option: Option): LongOptionHandler<CreateContainerCmd> =
    LongOptionHandler(option) { cmd, quota -> findOrCreateHostConfig(cmd).withCpuQuota(quota) }

  override fun cpusetMems(option: Option): SingleValueHandler<CreateContainerCmd> =
    EachValueHandler(option) { cmd, value -> findOrCreateHostConfig(cmd).withCpusetMems(value) }

  /**
   * --cpus writes the same two fields as --cpu-period and --cpu-quota on the shared HostConfig.
   * Whichever of these handlers runs last decides the values that are stored.
   */
  override fun cpus(option: Option): DoubleOptionHandler<CreateContainerCmd> =
    DoubleOptionHandler(option) { cmd, ratio ->
      if (ratio < 0.0) throw IllegalOptionException("'--cpus' value should not be negative")

      // CPU ratio is expressed as a quota over a fixed scheduler period
      val DEFAULT_PERIOD = 100000
      // The quota is ratio times the period, truncated toward zero by toInt. For example, 1.5
      // gives period 100000 and quota 150000, and 0.123456 gives quota 12345. A negative ratio is
      // rejected before anything is written.
      findOrCreateHostConfig(cmd).withCpuPeriod(DEFAULT_PERIOD.toLong()).withCpuQuota((ratio * DEFAULT_PERIOD).toInt().toLong())
    }

  override fun blkioWeight(option: Option): IntegerOptionHandler<CreateContainerCmd> =
    IntegerOptionHandler(option) { cmd, value -> findOrCreateHostConfig(cmd).withBlkioWeight(value) }

  override fun oomKillDisable(option: Option): BooleanOptionHandler<CreateContainerCmd> =
    BooleanOptionHandlerImpl(option) { cmd, value -> findOrCreateHostConfig(cmd).withOomKillDisable(value) }

  override fun attach(option: Option): AttachOptionHandler<CreateContainerCmd> =
    AttachOptionHandler(option, DockerRunCliParserAttachClosure, DockerRunCliParserAttachClosure2,
                        DockerRunCliParserAttachClosure3)

  override fun detach(option: Option): BooleanOptionHandler<CreateContainerCmd> =
    DockerRunCliParserDetachClosure(option)

  override fun tty(option: Option): BooleanOptionHandler<CreateContainerCmd> =
    BooleanOptionHandlerImpl(option, DockerRunCliParserTtyClosure)

  override fun interactive(option: Option): BooleanOptionHandler<CreateContainerCmd> =
    DockerRunCliParserInteractiveClosure(option)

  override fun env(option: Option): ListHandler<CreateContainerCmd> =
    MappedListHandler(option, String::class.java, DockerRunCliParserEnvClosure(Companion), DockerRunCliParserEnvClosure2(Companion))

  override fun envFile(option: Option): EnvFileListHandler = object : EnvFileListHandler(option) {
    // Variables handed over by the env-file handler go through the same appendToCmdEnvironment
    // path that the companion exposes for environment merging.
    override fun handleEnvVars(vars: Array<String>) = appendToCmdEnvironment(cmd, vars)
  }

  /**
   * The entrypoint is set on the command itself, not on the HostConfig.
   */
  override fun entrypoint(option: Option): SingleValueHandler<CreateContainerCmd> =
    EachValueHandler(option) { obj, entrypoint -> obj.withEntrypoint(entrypoint) }

  override fun workingDir(option: Option): SingleValueHandler<CreateContainerCmd> =
    EachValueHandler(option, DockerRunCliParserWorkingDirClosure)

  override fun expose(option: Option): ListHandler<CreateContainerCmd> =
    ExposeHandler(option)

  /**
   * All values collected for the option are passed to withExtraHosts in a single call.
   */
  override fun addHost(option: Option): StringListHandler<CreateContainerCmd> =
    StringListHandler(option) { cmd, values -> findOrCreateHostConfig(cmd).withExtraHosts(*values) }

  override fun label(option: Option): LabelListHandler<CreateContainerCmd> =
    LabelListHandlerImpl(option, DockerRunCliParserLabelClosure, DockerRunCliParserLabelClosure2)

  /**
   * The array is copied into a mutable list, so the HostConfig holds its own list rather than a
   * view of the handler's array.
   */
  override fun securityOpt(option: Option): ListHandler<CreateContainerCmd> =
    StringListHandler(option) { cmd, values -> findOrCreateHostConfig(cmd).withSecurityOpts(listOf(*values).toMutableList()) }

  override fun volume(option: Option): ListHandler<CreateContainerCmd> =
    DockerRunCliParserVolumeClosure(option)

  override fun link(option: Option): LinkOptionHandler<CreateContainerCmd, *> {
    // The consumer receives the complete list of parsed links and stores it with one withLinks
    // call. Parsing each link text is left to the link closure.
    val consumer = BiConsumer { cmd: CreateContainerCmd, value: List<Link> ->
      findOrCreateHostConfig(cmd).withLinks(value)
    }
    return DockerRunCliParserLinkClosure(option, consumer)
  }

  override fun lxcConf(option: Option): ListHandler<CreateContainerCmd> =
    MappedListHandler(
      option, LxcConf::class.java, { source ->
      val parts: Array<String> = source.split("=".toRegex(), 2).toTypedArray()
      if (parts.size == 2) {
        // The trim predicate drops whitespace and control characters, meaning every char at or
        // below the space, from both ends of the key and of the value.
        LxcConf(parts[0].trim { it <= ' ' }, parts[1].trim { it <= ' ' })
      } else {
        // Text without any '=' yields only one part and is reported with the option and the raw
        // text.
        throw IllegalOptionException(option, source)
      }
    }, { cmd, value -> findOrCreateHostConfig(cmd).withLxcConf(value) })

  override fun logDriver(option: Option): SingleValueHandler<CreateContainerCmd> =
    DockerRunCliParserLogDriverClosure(option)

  override fun logOpt(option: Option): ListHandler<CreateContainerCmd> =
    DockerRunCliParserLogOptClosure(option)

  override fun macAddress(option: Option): SingleValueHandler<CreateContainerCmd> =
    EachValueHandler(option, DockerRunCliParserMacAddressClosure)

  override fun publish(option: Option): PortBindingOptionHandler<CreateContainerCmd> = PortBindingOptionHandler(option) { cmd, specs ->
    val ports = Ports()
    for (nextSpec in specs) {
      // Each spec expands into container-port to binding pairs. It reuses the ExposeHandler port
      // factory, so protocol names are resolved the same way as for --expose.
      for ((port, binding) in nextSpec.toNativeMap(ExposeHandler.Companion.newExposedPort, Ports::Binding)) {
        ports.bind(port, binding)
      }
    }
    findOrCreateHostConfig(cmd).withPortBindings(ports)
  }

  override fun publishAll(option: Option): BooleanOptionHandler<CreateContainerCmd> =
    BooleanOptionHandlerImpl(option) { cmd, value -> findOrCreateHostConfig(cmd).withPublishAllPorts(value) }

  override fun privileged(option: Option): BooleanOptionHandler<CreateContainerCmd> =
    BooleanOptionHandlerImpl(option) { cmd, value -> findOrCreateHostConfig(cmd).withPrivileged(value) }

  override fun dns(option: Option): StringListHandler<CreateContainerCmd> =
    StringListHandler(option) { cmd, value -> findOrCreateHostConfig(cmd).withDns(*value) }

  override fun dnsSearch(option: Option): StringListHandler<CreateContainerCmd> =
    StringListHandler(option) { cmd, value -> findOrCreateHostConfig(cmd).withDnsSearch(*value) }

  override fun volumesFrom(option: Option): MappedListHandler<CreateContainerCmd, *> =
    MappedListHandler(option, VolumesFrom::class.java, DockerRunCliParserVolumesFromClosure, { cmd, value -> findOrCreateHostConfig(cmd).withVolumesFrom(*value) })

  override fun cidfile(option: Option): SingleValueHandler<CreateContainerCmd> =
    EachValueHandler(option) { cmd, value -> findOrCreateHostConfig(cmd).withContainerIDFile(value) }

  override fun platform(option: Option): SingleValueHandler<CreateContainerCmd> =
    EachValueHandler(option, DockerRunCliParserPlatformClosure)

  /**
   * Capability.valueOf accepts only the exact enum constant name. Any other spelling or casing
   * throws IllegalArgumentException.
   */
  override fun capAdd(option: Option): MappedListHandler<CreateContainerCmd, Capability> =
    MappedListHandler(option, Capability::class.java, { name: String -> Capability.valueOf(name) }, { cmd, cap -> findOrCreateHostConfig(cmd).withCapAdd(*cap) })

  override fun capDrop(option: Option): MappedListHandler<CreateContainerCmd, *> =
    MappedListHandler(option, Capability::class.java, { name: String -> Capability.valueOf(name) }, { cmd, cap -> findOrCreateHostConfig(cmd).withCapDrop(*cap) })

  /**
   * The restart text is passed unchanged to docker-java's RestartPolicy.parse.
   */
  override fun restart(option: Option): SingleValueHandler<CreateContainerCmd> =
    EachValueHandler(option) { cmd, restart -> findOrCreateHostConfig(cmd).withRestartPolicy(RestartPolicy.parse(restart)) }

  override fun network(option: Option): SingleValueHandler<CreateContainerCmd> =
    DockerRunCliParserNetworkClosure(option)

  /**
   * Aliases go onto the command itself, not onto the HostConfig.
   */
  override fun networkAlias(option: Option): ListHandler<CreateContainerCmd> =
    StringListHandler(option) { obj: CreateContainerCmd, aliases: Array<String> -> obj.withAliases(*aliases) }

  override fun ip(option: Option): SingleValueHandler<CreateContainerCmd> =
    EachValueHandler(option, DockerRunCliParserIpClosure)

  override fun ip6(option: Option): SingleValueHandler<CreateContainerCmd> =
    EachValueHandler(option, DockerRunCliParserIp6Closure)

  override fun device(option: Option): MappedListHandler<CreateContainerCmd, Device> =
    MappedListHandler(option, Device::class.java, { deviceStr: String -> Device.parse(deviceStr) }, { cmd, devices -> findOrCreateHostConfig(cmd).withDevices(*devices) })

  /**
   * The value is passed through as received, including null.
   */
  override fun runtime(option: Option): SingleValueHandler<CreateContainerCmd> =
    EachValueHandler(option) { cmd: CreateContainerCmd, value: String? ->
      findOrCreateHostConfig(cmd).withRuntime(value)
    }

  override fun rm(option: Option): BooleanOptionHandler<CreateContainerCmd> =
    DockerRunCliParserRmClosure(option)

  override fun ipc(option: Option): IPCOptionHandler<CreateContainerCmd> =
    IPCOptionHandler(option) { cmd, ipcMode -> findOrCreateHostConfig(cmd).withIpcMode(ipcMode) }

  override fun ulimit(option: Option): UlimitOptionHandler<CreateContainerCmd> =
    DockerRunCliParserUlimitClosure(option)

  /**
   * The array is wrapped into a list because withGroupAdd takes a list here.
   */
  override fun groupAdd(option: Option): StringListHandler<CreateContainerCmd> =
    StringListHandler(option) { cmd, value -> findOrCreateHostConfig(cmd).withGroupAdd(listOf(*value)) }

  override fun cgroupParent(option: Option): SingleValueHandler<CreateContainerCmd> =
    EachValueHandler(option) { cmd, value -> findOrCreateHostConfig(cmd).withCgroupParent(value) }

  override fun sysctl(option: Option): SingleValueHandler<CreateContainerCmd> =
    EachValueHandler(option) { cmd, keyValuePair ->
      if (keyValuePair.isNullOrEmpty()) throw IllegalOptionException(option, keyValuePair)

      // The split happens at the first '=' only and nothing is trimmed. For example,
      // 'net.core.somaxconn=1024' gives key 'net.core.somaxconn' and value '1024', and 'a=b=c'
      // gives key 'a' and value 'b=c'.
      val parts: Array<String> = keyValuePair.split("=".toRegex(), 2).toTypedArray()
      if (parts.size != 2) throw IllegalOptionException(option, keyValuePair)

      val hostConfig = findOrCreateHostConfig(cmd)
      // The existing map is reused, so repeated --sysctl values accumulate. If a key repeats, the
      // later value replaces the earlier one.
      var allSysctls: MutableMap<String, String>? = hostConfig.sysctls
      if (allSysctls == null) {
        // A new map is attached to the HostConfig before the first write. Writes then land in the
        // instance the HostConfig holds, not in a detached copy.
        allSysctls = HashMap()
        hostConfig.withSysctls(allSysctls)
      }
      allSysctls[parts[0]] = parts[1]
    }

  override fun gpus(option: Option): GpuDeviceRequestHandler<CreateContainerCmd> =
    DockerRunCliParserGpusClosure(option)

  override fun init(option: Option): BooleanOptionHandler<CreateContainerCmd> =
    DockerRunCliParserInitClosure(option)

  /**
   * One option value can yield several ports, so each value parses to an array. applyToCmd later
   * joins the arrays from all values.
   */
  private class ExposeHandler(option: Option) : MappedListHandler<CreateContainerCmd, Array<ExposedPort>>(
    option, Array<ExposedPort>::class.java,
    { text -> parseFromString(option, text) }, { cmd, parsedArray -> applyToCmd(cmd, parsedArray) }) {
    companion object {
      /**
       * The protocol is uppercased with Locale.ROOT so that text like 'udp' matches the
       * InternetProtocol constant UDP whatever the default locale is. An unknown protocol makes
       * valueOf throw IllegalArgumentException. The publish handler uses this factory too.
       */
      val newExposedPort: BiFunction<String, Int, ExposedPort> = BiFunction { protocol, port ->
        ExposedPort(port, InternetProtocol.valueOf(protocol.uppercase(Locale.ROOT)))
      }

      private fun parseFromString(option: Option, text: String): Array<ExposedPort> {
        try {
          // Any IllegalArgumentException raised inside this try is turned into an
          // IllegalOptionException that carries the option and the raw text. This covers both
          // parsing the spec text and resolving a protocol while the list is built with the
          // factory.
          val spec = DockerPortSpec.ContainerPortsSpec.fromString(text)
          return spec.toNativeList(newExposedPort).toTypedArray()
        }
        catch (e: IllegalArgumentException) {
          throw IllegalOptionException(option, text)
        }
      }

      private fun applyToCmd(cmd: CreateContainerCmd, parsedArray: Array<Array<ExposedPort>>) {
        // The per-value arrays are joined into one array. For example, values yielding one port
        // and two ports give three ports, all set with a single withExposedPorts call.
        val flattenedPorts: Array<ExposedPort> = parsedArray.flatMap { it.toList() }.toTypedArray<ExposedPort>()
        cmd.withExposedPorts(*flattenedPorts)
      }
    }
  }

  companion object {
    // A declaration without a value takes it from the environment or the system properties, if set there
    internal fun appendSystemValueIfFound(varDeclaration: String): String = if (varDeclaration.contains("=")) varDeclaration else {
      // An environment variable is preferred over a system property. For example, with FOO=bar in
      // the environment, 'FOO' becomes 'FOO=bar'. If neither source has a value, 'FOO' is returned
      // unchanged. Text that already contains '=' is never looked up, even 'FOO='.
      val localSystemValue = System.getenv(varDeclaration).nullize() ?: System.getProperty(varDeclaration).nullize()
      if (localSystemValue != null) "$varDeclaration=$localSystemValue" else varDeclaration
    }


    internal fun appendToCmdEnvironment(cmd: CreateContainerCmd, env: Array<String>) {
      // The merge is delegated to a CombiningListTransfer built from three closures. The first
      // closure captures env, and env is also passed as the source of the transfer.
      ValueTransfer.CombiningListTransfer(DockerRunCliParserCompanionAppendToCmdEnvironmentInlinedMergeArraysClosure(env),
                                          DockerRunCliParserCompanionAppendToCmdEnvironmentInlinedMergeArraysClosure2(),
                                          DockerRunCliParserCompanionAppendToCmdEnvironmentInlinedMergeArraysClosure3()).transferFromTo(env, cmd)
    }

    /**
     * The LogConfig is created at most once per HostConfig and attached before it is returned.
     * Callers that set the driver and the options separately therefore write into one instance, in
     * either order.
     */
    internal fun getOrCreateLogConfig(cmd: CreateContainerCmd): LogConfig {
      val hostConfig = findOrCreateHostConfig(cmd)
      var result = hostConfig.logConfig
      if (result == null) {
        result = LogConfig()
        hostConfig.withLogConfig(result)
      }
      return result
    }

    /**
     * Each lambda in this class that writes host settings goes through this method. The first call
     * attaches a new HostConfig and later calls return that same object, so settings from
     * different options accumulate rather than replace one another.
     */
    internal fun findOrCreateHostConfig(cmd: CreateContainerCmd): HostConfig {
      var result = cmd.hostConfig
      if (result == null) {
        result = HostConfig()
        cmd.withHostConfig(result)
      }
      return result
    }
  }
}
