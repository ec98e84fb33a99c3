/*
 * Declares the option set of `docker run` for a CLI parser and leaves to subclasses how each
 * option reaches the command object CMD. createAllHandlers builds one Option per flag and passes
 * it to an abstract factory that returns the handler. The nested handlers parse the more complex
 * values (attach streams, env files, GPU requests, IPC modes, links, mounts, port bindings and
 * ulimits). They report a bad value as an IllegalOptionException built from the option and the
 * offending text. Each handler writes to the cmd it inherits from its list or single-value base.
 * The env-file handler reads the shared contextFolder to resolve relative paths.
 */
package com.intellij.docker.agent.cli.model

import com.github.dockerjava.api.model.BindOptions
import com.github.dockerjava.api.model.BindPropagation
import com.github.dockerjava.api.model.Mount
import com.github.dockerjava.api.model.MountType
import com.github.dockerjava.api.model.TmpfsOptions
import com.github.dockerjava.api.model.VolumeOptions
import com.intellij.docker.agent.settings.DockerDeviceRequest
import com.intellij.docker.agent.settings.DockerPortSpec
import java.io.File
import java.io.IOException
import java.util.LinkedList
import java.util.Locale
import java.util.function.BiConsumer
import org.apache.commons.cli.Option

/**
 * Options of `docker run`; subclasses supply one handler per option through the abstract factories.
 * Relative paths (such as env files) are resolved against [contextFolder] when it is set.
 */
abstract class DockerRunCliParserBase<CMD> : CliParserBase<CMD>() {
  /**
   * When null, a relative env-file path is resolved by java.io.File against the process working
   * directory.
   */
  var contextFolder: File? = null

  /**
   * The returned list follows the order of the add calls below, and each factory receives its
   * fully built Option; moving a line changes where its handler sits in that list.
   */
  override fun createAllHandlers(): List<OptionHandler<CMD>> {
    val result = LinkedList<OptionHandler<CMD>>()
    result.add(name(builder13().longOpt("name").hasArg().build()))
    result.add(hostname(builder13("h").longOpt("hostname").hasArg().build()))
    result.add(user(builder13("u").longOpt("user").hasArg().build()))
    // All six memory-style options share MemoryOptionHandler, memory-swappiness included, so a
    // subclass decides how each value is converted.
    result.add(memory(builder13("m").longOpt("memory").hasArg().build()))
    result.add(memorySwap(builder13().longOpt("memory-swap").hasArg().build()))
    result.add(memorySwappiness(builder13().longOpt("memory-swappiness").hasArg().build()))
    result.add(shmSize(builder13().longOpt("shm-size").hasArg().build()))
    result.add(mount(builder13().longOpt("mount").hasArg().build()))
    result.add(kernelMemory(builder13().longOpt("kernel-memory").hasArg().build()))
    result.add(memoryReservation(builder13().longOpt("memory-reservation").hasArg().build()))
    result.add(cpusetCpus(builder13().longOpt("cpuset-cpus").hasArg().build()))
    // CPU options use typed handlers: shares and blkio weight are integers, period and quota are
    // longs, and cpus is a double.
    result.add(cpuShares(builder13("c").longOpt("cpu-shares").hasArg().build()))
    result.add(cpuPeriod(builder13().longOpt("cpu-period").hasArg().build()))
    result.add(cpuQuota(builder13().longOpt("cpu-quota").hasArg().build()))
    result.add(cpusetMems(builder13().longOpt("cpuset-mems").hasArg().build()))
    result.add(cpus(builder13().longOpt("cpus").hasArg().build()))
    result.add(blkioWeight(builder13().longOpt("blkio-weight").hasArg().build()))
    // Boolean options take an optional argument, so both "--rm" and "--rm=false" parse.
    result.add(oomKillDisable(builder13().longOpt("oom-kill-disable").hasArg().optionalArg(true).build()))
    // Unlike the boolean flags, attach has no optional argument, so a stream name must follow -a.
    result.add(attach(builder13("a").longOpt("attach").hasArg().build()))
    result.add(interactive(builder13("i").longOpt("interactive").hasArg().optionalArg(true).build()))
    result.add(tty(builder13("t").longOpt("tty").hasArg().optionalArg(true).build()))
    // Detach comes after attach and interactive, so it can switch the attached streams off again.
    result.add(detach(builder13("d").longOpt("detach").hasArg().optionalArg(true).build()))
    // Variables from env files come first, so values given with -e are appended after them.
    result.add(envFile(builder13().longOpt("env-file").hasArg().build()))
    result.add(env(builder13("e").longOpt("env").hasArg().build()))
    result.add(entrypoint(builder13().longOpt("entrypoint").hasArg().build()))
    result.add(workingDir(builder13("w").longOpt("workdir").hasArg().build()))
    result.add(expose(builder13().longOpt("expose").hasArg().build()))
    result.add(addHost(builder13().longOpt("add-host").hasArg().build()))
    result.add(label(builder13("l").longOpt("label").hasArg().build()))
    result.add(securityOpt(builder13().longOpt("security-opt").hasArg().build()))
    result.add(volume(builder13("v").longOpt("volume").hasArg().build()))
    result.add(link(builder13().longOpt("link").hasArg().build()))
    result.add(lxcConf(builder13().longOpt("lxc-conf").hasArg().build()))
    result.add(logDriver(builder13().longOpt("log-driver").hasArg().build()))
    result.add(logOpt(builder13().longOpt("log-opt").hasArg().build()))
    result.add(macAddress(builder13().longOpt("mac-address").hasArg().build()))
    result.add(publish(builder13("p").longOpt("publish").hasArg().build()))
    // publish-all, privileged, rm and init are boolean flags built like oom-kill-disable, so a
    // bare flag and an explicit true or false value are both accepted.
    result.add(publishAll(builder13("P").longOpt("publish-all").hasArg().optionalArg(true).build()))
    result.add(privileged(builder13().longOpt("privileged").hasArg().optionalArg(true).build()))
    result.add(dns(builder13().longOpt("dns").hasArg().build()))
    result.add(dnsSearch(builder13().longOpt("dns-search").hasArg().build()))
    result.add(volumesFrom(builder13().longOpt("volumes-from").hasArg().build()))
    result.add(cidfile(builder13().longOpt("cidfile").hasArg().build()))
    result.add(platform(builder13().longOpt("platform").hasArg().build()))
    result.add(capAdd(builder13().longOpt("cap-add").hasArg().build()))
    result.add(capDrop(builder13().longOpt("cap-drop").hasArg().build()))
    result.add(restart(builder13().longOpt("restart").hasArg().build()))
    result.add(network(builder13().longOpt("network").hasArg().build()))
    result.add(networkAlias(builder13().longOpt("network-alias").hasArg().build()))
    result.add(ip(builder13().longOpt("ip").hasArg().build()))
    result.add(ip6(builder13().longOpt("ip6").hasArg().build()))
    result.add(device(builder13().longOpt("device").hasArg().build()))
    result.add(runtime(builder13().longOpt("runtime").hasArg().build()))
    result.add(rm(builder13().longOpt("rm").hasArg().optionalArg(true).build()))
    result.add(ipc(builder13().longOpt("ipc").hasArg().build()))
    result.add(ulimit(builder13().longOpt("ulimit").hasArg().build()))
    result.add(groupAdd(builder13().longOpt("group-add").hasArg().build()))
    result.add(cgroupParent(builder13().longOpt("cgroup-parent").hasArg().build()))
    result.add(sysctl(builder13().longOpt("sysctl").hasArg().build()))
    result.add(gpus(builder13().longOpt("gpus").hasArg().build()))
    // init is the last handler added and the list is returned as built.
    result.add(init(builder13().longOpt("init").hasArg().optionalArg(true).build()))
    return result
  }

  /**
   * Each factory wraps the given Option; the declared return type fixes how the raw value is split
   * or typed before the subclass applies it to CMD.
   */
  protected abstract fun name(option: Option): SingleValueHandler<CMD>
  protected abstract fun hostname(option: Option): SingleValueHandler<CMD>
  protected abstract fun user(option: Option): SingleValueHandler<CMD>
  protected abstract fun memory(option: Option): MemoryOptionHandler<CMD>
  protected abstract fun memorySwap(option: Option): MemoryOptionHandler<CMD>
  protected abstract fun memorySwappiness(option: Option): MemoryOptionHandler<CMD>
  protected abstract fun shmSize(option: Option): MemoryOptionHandler<CMD>
  protected abstract fun mount(option: Option): MountOptionHandler<CMD>
  protected abstract fun kernelMemory(option: Option): MemoryOptionHandler<CMD>
  protected abstract fun memoryReservation(option: Option): MemoryOptionHandler<CMD>
  protected abstract fun cpusetCpus(option: Option): SingleValueHandler<CMD>
  protected abstract fun cpuShares(option: Option): IntegerOptionHandler<CMD>
  protected abstract fun cpuPeriod(option: Option): LongOptionHandler<CMD>
  protected abstract fun cpuQuota(option: Option): LongOptionHandler<CMD>
  protected abstract fun cpusetMems(option: Option): SingleValueHandler<CMD>
  protected abstract fun cpus(option: Option): DoubleOptionHandler<CMD>
  protected abstract fun blkioWeight(option: Option): IntegerOptionHandler<CMD>
  protected abstract fun oomKillDisable(option: Option): BooleanOptionHandler<CMD>
  protected abstract fun attach(option: Option): AttachOptionHandler<CMD>
  protected abstract fun detach(option: Option): BooleanOptionHandler<CMD>
  protected abstract fun tty(option: Option): BooleanOptionHandler<CMD>
  protected abstract fun interactive(option: Option): BooleanOptionHandler<CMD>
  protected abstract fun env(option: Option): ListHandler<CMD>
  /**
   * Returns the inner EnvFileListHandler, which is bound to this parser's CMD and contextFolder,
   * so it carries no type parameter.
   */
  protected abstract fun envFile(option: Option): EnvFileListHandler
  protected abstract fun entrypoint(option: Option): SingleValueHandler<CMD>
  protected abstract fun workingDir(option: Option): SingleValueHandler<CMD>
  protected abstract fun expose(option: Option): ListHandler<CMD>
  protected abstract fun addHost(option: Option): StringListHandler<CMD>
  protected abstract fun label(option: Option): LabelListHandler<CMD>
  protected abstract fun securityOpt(option: Option): ListHandler<CMD>
  protected abstract fun volume(option: Option): ListHandler<CMD>
  /**
   * The link element type is left to the subclass through the star projection.
   */
  protected abstract fun link(option: Option): LinkOptionHandler<CMD, *>
  protected abstract fun lxcConf(option: Option): ListHandler<CMD>
  protected abstract fun logDriver(option: Option): SingleValueHandler<CMD>
  protected abstract fun logOpt(option: Option): ListHandler<CMD>
  protected abstract fun macAddress(option: Option): SingleValueHandler<CMD>
  protected abstract fun publish(option: Option): PortBindingOptionHandler<CMD>
  protected abstract fun publishAll(option: Option): BooleanOptionHandler<CMD>
  protected abstract fun privileged(option: Option): BooleanOptionHandler<CMD>
  protected abstract fun dns(option: Option): StringListHandler<CMD>
  protected abstract fun dnsSearch(option: Option): StringListHandler<CMD>
  protected abstract fun volumesFrom(option: Option): MappedListHandler<CMD, *>
  protected abstract fun cidfile(option: Option): SingleValueHandler<CMD>
  protected abstract fun platform(option: Option): SingleValueHandler<CMD>
  protected abstract fun capAdd(option: Option): MappedListHandler<CMD, *>
  protected abstract fun capDrop(option: Option): MappedListHandler<CMD, *>
  protected abstract fun restart(option: Option): SingleValueHandler<CMD>
  protected abstract fun network(option: Option): SingleValueHandler<CMD>
  protected abstract fun networkAlias(option: Option): ListHandler<CMD>
  protected abstract fun ip(option: Option): SingleValueHandler<CMD>
  protected abstract fun ip6(option: Option): SingleValueHandler<CMD>
  protected abstract fun device(option: Option): MappedListHandler<CMD, *>
  protected abstract fun runtime(option: Option): SingleValueHandler<CMD>
  protected abstract fun rm(option: Option): BooleanOptionHandler<CMD>
  protected abstract fun ipc(option: Option): IPCOptionHandler<CMD>
  protected abstract fun ulimit(option: Option): UlimitOptionHandler<CMD>
  protected abstract fun groupAdd(option: Option): StringListHandler<CMD>
  protected abstract fun cgroupParent(option: Option): SingleValueHandler<CMD>
  protected abstract fun sysctl(option: Option): SingleValueHandler<CMD>
  protected abstract fun gpus(option: Option): GpuDeviceRequestHandler<CMD>
  protected abstract fun init(option: Option): BooleanOptionHandler<CMD>

  /**
   * `-a stdin|stdout|stderr`, case-insensitive: the listed streams are attached, the others are not.
   */
  open class AttachOptionHandler<CMD>(option: Option,
                                      private val stdinSetter: (CMD, Boolean) -> Unit,
                                      private val stdoutSetter: (CMD, Boolean) -> Unit,
                                      private val stderrSetter: (CMD, Boolean) -> Unit) : ListHandler<CMD>(option) {
    // Values are lowercased and de-duplicated; for example, "-a STDOUT -a stderr" gives the set
    // {stdout, stderr}, so stdin is set to false and stdout and stderr to true.
    override fun handleValueList(values: Array<String>) {
      val streams = values.map { it.lowercase(Locale.ROOT) }.toSet()
      // The first unknown name aborts the option before any setter runs, so CMD is left untouched.
      streams.firstOrNull { it !in STREAMS }?.let { throw IllegalOptionException(option, it) }
      // All three setters are always called, so a stream that is not listed is switched off
      // explicitly rather than left at its previous value.
      stdinSetter(cmd, "stdin" in streams)
      stdoutSetter(cmd, "stdout" in streams)
      stderrSetter(cmd, "stderr" in streams)
    }

    private companion object {
      val STREAMS = setOf("stdin", "stdout", "stderr")
    }
  }

  /**
   * Reads `--env-file` files line by line: blank lines and `#` comments are skipped, `NAME=value`
   * is taken as is and a bare `NAME` takes its value from this process's environment, or is
   * dropped when it is not set there.
   */
  abstract inner class EnvFileListHandler(option: Option) : ListHandler<CMD>(option) {
    /**
     * All files are read first, then handleEnvVars is called once with every variable, in file
     * order and then line order.
     */
    override fun handleValueList(values: Array<String>) {
      val result = ArrayList<String>()
      for (path in values) {
        // For example, with contextFolder /proj the path "env/dev.env" becomes /proj/env/dev.env,
        // while an absolute path is used as given.
        val file = File(path).let { if (!it.isAbsolute && contextFolder != null) File(contextFolder, path) else it }
        val lines = try {
          file.readLines()
        }
        catch (e: IOException) {
          // A missing or unreadable file fails the whole option, with the path and the I/O cause
          // attached.
          throw IllegalOptionException(option, path, e)
        }
        // Only leading whitespace is trimmed, so trailing spaces stay in the value.
        for (line in lines.map { it.trimStart() }) {
          if (line.isEmpty() || line.startsWith("#")) continue
          // The name ends at the first '='; "A=b=c" gives the name A, and the line is kept whole
          // as "A=b=c".
          val name = line.substringBefore("=")
          // Lines such as "=x" or "MY VAR=1" are rejected; "NAME =1" is rejected too, because the
          // space before '=' counts as part of the name.
          if (name.isEmpty() || name.any { it.isWhitespace() }) throw IllegalOptionException(option, line)
          // A bare name that is set in this process's environment becomes "NAME=value" from it;
          // otherwise nothing is added.
          if (line.contains("=")) result.add(line) else System.getenv(name)?.let { result.add("$name=$it") }
        }
      }
      handleEnvVars(result.toTypedArray())
    }

    /**
     * Receives entries in "NAME=value" form, possibly none when every line was skipped or dropped.
     */
    protected abstract fun handleEnvVars(vars: Array<String>)
  }

  /**
   * `--gpus all|N|[driver=..][,count=..][,device=..][,capabilities=..][,options=..]`, always with the
   * implicit `gpu` capability.
   */
  abstract class GpuDeviceRequestHandler<CMD>(option: Option) : SingleValueHandler<CMD>(option) {
    /**
     * The implicit gpu capability is added to every parsed request before the subclass sees it.
     */
    override fun handleEachValue(value: String) {
      val request = try {
        DockerDeviceRequest.Impl.fromString(value).withImplicitCapability("gpu")
      }
      catch (e: IllegalArgumentException) {
        // Only an IllegalArgumentException from parsing is converted, keeping its cause; other
        // exceptions propagate unchanged.
        throw IllegalOptionException(option, value, e)
      }
      handleDeviceRequest(request)
    }

    protected abstract fun handleDeviceRequest(request: DockerDeviceRequest)
  }

  /**
   * `--ipc` accepts "", none, private, shareable, host or container:NAME.
   */
  open class IPCOptionHandler<CMD>(option: Option, private val setter: (CMD, String) -> Unit) : SingleValueHandler<CMD>(option) {
    override fun handleEachValue(value: String) {
      // Matching is case-sensitive: "container:db" passes, while "container:" alone and "Host" are
      // rejected.
      val valid = value in IPC_MODES || (value.startsWith("container:") && value.length > "container:".length)
      if (!valid) throw IllegalOptionException(option, value)
      // The value reaches the setter unchanged; no mode is normalised.
      setter(cmd, value)
    }

    private companion object {
      val IPC_MODES = setOf("", "none", "private", "shareable", "host")
    }
  }

  /**
   * `--link name[:alias]`; without an alias the name is used as the alias.
   */
  abstract class LinkOptionHandler<CMD, LINK>(option: Option, private val consumer: BiConsumer<CMD, List<LINK>>) : ListHandler<CMD>(option) {
    override fun handleValueList(values: Array<String>) {
      val links = values.map { value ->
        val parts = value.split(":")
        if (parts.size > 2 || parts.any { it.isBlank() }) throw IllegalOptionException(option, value)
        createLink(parts[0], parts.getOrElse(1) { parts[0] })
      }
      // The consumer gets every link at once, so a single bad value rejects the option with
      // nothing passed on.
      consumer.accept(cmd, links)
    }

    protected abstract fun createLink(name: String, alias: String): LINK
  }

  /**
   * `--mount type=bind|volume|tmpfs,source=..,target=..[,readonly][,bind-propagation=..][,volume-nocopy]
   * [,tmpfs-size=..][,tmpfs-mode=..]`; the type defaults to volume and the target is required.
   */
  open class MountOptionHandler<CMD>(option: Option, private val setter: (CMD, List<Mount>) -> Unit) : ListHandler<CMD>(option) {
    override fun handleValueList(values: Array<String>) {
      // Every value is parsed before the setter runs, so one bad mount leaves CMD without any of
      // them.
      setter(cmd, values.map { parseMount(it) })
    }

    protected fun parseMount(value: String): Mount {
      // Starting from VOLUME makes the type default when no type= field appears; a later type=
      // field overrides it.
      val mount = Mount().withType(MountType.VOLUME)
      // Fields are split on ',' only; keys are trimmed and lowercased and values trimmed, and a
      // field without '=' gets a null value, which the flags read as true.
      for (field in value.split(",")) {
        val key = field.substringBefore("=").trim().lowercase(Locale.ROOT)
        val fieldValue = if (field.contains("=")) field.substringAfter("=").trim() else null
        try {
          when (key) {
            "type" -> mount.withType(MountType.valueOf(fieldValue!!.uppercase(Locale.ROOT)))
            "source", "src" -> mount.withSource(fieldValue)
            "target", "destination", "dst" -> mount.withTarget(fieldValue)
            "readonly", "ro" -> mount.withReadOnly(parseFlag(fieldValue))
            "bind-propagation" -> mount.withBindOptions(BindOptions().withPropagation(
              BindPropagation.entries.first { it.name.replace("_", "").equals(fieldValue, ignoreCase = true) }))
            "volume-nocopy" -> mount.withVolumeOptions((mount.volumeOptions ?: VolumeOptions()).withNoCopy(parseFlag(fieldValue)))
            "tmpfs-size" -> mount.withTmpfsOptions((mount.tmpfsOptions ?: TmpfsOptions()).withSizeBytes(fieldValue!!.toLong()))
            "tmpfs-mode" -> mount.withTmpfsOptions((mount.tmpfsOptions ?: TmpfsOptions()).withMode(fieldValue!!.toInt(8)))
            else -> throw IllegalOptionException(option, value)
          }
        }
        catch (e: RuntimeException) {
          // The IllegalOptionException from the else branch is rethrown as is; any other runtime
          // failure is re-wrapped with the whole mount value, and its cause is dropped.
          if (e is IllegalOptionException) throw e
          throw IllegalOptionException(option, value)
        }
      }
      // For example, "type=bind,source=/a" fails here because it has no target, source or
      // destination field.
      if (mount.target.isNullOrEmpty()) throw IllegalOptionException(option, value)
      return mount
    }

    private fun parseFlag(value: String?): Boolean = when (value?.lowercase(Locale.ROOT)) {
      // A bare flag with a null value means true; an unrecognised value such as "yes" throws
      // IllegalArgumentException, which parseMount converts into IllegalOptionException.
      null, "1", "true" -> true
      "0", "false" -> false
      else -> throw IllegalArgumentException(value)
    }
  }

  /**
   * `-p [[hostIp:]hostPort:]containerPort[/protocol]`, where ports may be ranges of the same size.
   */
  open class PortBindingOptionHandler<CMD>(option: Option, private val setter: (CMD, List<DockerPortSpec>) -> Unit) : ListHandler<CMD>(option) {
    override fun handleValueList(values: Array<String>) {
      val specs = values.map { value ->
        val spec = try {
          // A parse failure becomes IllegalOptionException carrying only the raw value, without
          // the cause.
          DockerPortSpec.fromRawString(value)
        }
        catch (e: IllegalArgumentException) {
          throw IllegalOptionException(option, value)
        }
        // A spec that parsed but for which isRangesMatched is false is still rejected.
        if (!spec.isRangesMatched()) throw IllegalOptionException(option, value)
        spec
      }
      // The setter receives all specs together, in argument order, only after every value is
      // valid.
      setter(cmd, specs)
    }
  }

  /**
   * `--ulimit name=soft[:hard]`; without a hard limit it equals the soft one.
   */
  abstract class UlimitOptionHandler<CMD>(option: Option) : ListHandler<CMD>(option) {
    override fun handleValueList(values: Array<String>) {
      handleUlimits(values.map { value ->
        val name = value.substringBefore("=", "")
        val limits = value.substringAfter("=", "").split(":")
        val soft = limits[0].toLongOrNull()
        // "nofile=1024:2048" gives soft 1024 and hard 2048, and "nofile=1024" gives 1024 for both;
        // a soft value that is not a number makes hard null as well.
        val hard = if (limits.size == 1) soft else limits[1].toLongOrNull()
        // Values such as "nofile=1:2:3", "nofile=abc" and "=5" are rejected; negative numbers
        // pass, because toLongOrNull accepts them.
        if (name.isBlank() || limits.size > 2 || soft == null || hard == null) throw IllegalOptionException(option, value)
        CliUlimit(name, soft, hard)
      })
    }

    /**
     * Receives one CliUlimit per value, in argument order, only after every value is valid.
     */
    protected abstract fun handleUlimits(limits: List<CliUlimit>)

    /**
     * Plain holder of one parsed limit; the hard limit is already filled in when none was given.
     */
    class CliUlimit(val name: String, val soft: Long, val hard: Long)
  }
}
