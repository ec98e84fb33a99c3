/*
 * Copies container-creation settings onto a docker-java `CreateContainerCmd`, either from another
 * command or from a legacy `DockerAgentContainerConfigImpl`. Each `CompositeTransfer` registers
 * one named transfer per property in its `init` block. Scalars go through `mapIfNotNull`, while
 * arrays, lists and maps go through combining transfers; arrays are wrapped as lists and turned
 * back into arrays before the setter runs. The nested `HostConfig` is handled by
 * `HostConfigValueTransfer`, which passes bind and mount paths through the `DockerAgentPathMapper`
 * (by default the identity). `toCmdConfig` applies the legacy transfer to the config's own command
 * object.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.CreateContainerCmd
import com.github.dockerjava.api.model.Bind
import com.github.dockerjava.api.model.HostConfig
import com.github.dockerjava.api.model.Link
import com.github.dockerjava.api.model.PortBinding
import com.intellij.docker.agent.DockerAgentPathMapper
import com.intellij.docker.agent.ValueTransfer
import com.intellij.docker.agent.settings.DockerVolumeBinding
import com.intellij.docker.agent.util.mapToClientBinds
import com.intellij.docker.agent.util.notNullizeHostConfig
import com.intellij.docker.agent.util.nullize
import com.intellij.docker.agent.util.withEnv
import com.intellij.docker.agent.util.withVolumes

object CreateContainerCmdValueTransfers {

  /**
   * Transfers every supported property of one `CreateContainerCmd` onto another. The `pathMapper`
   * is used only by the `HostConfig` step, where it is handed to `HostConfigValueTransfer`. With
   * the default mapper, each path is returned unchanged.
   */
  class CreateContainerCmdTransfer(pathMapper: DockerAgentPathMapper = DockerAgentPathMapper { it }) :
    ValueTransfer.CompositeTransfer<CreateContainerCmd, CreateContainerCmd>() {

    // The transfers are registered in the constructor, so every new instance builds its own full
    // set before `transferFromTo` can use it.
    init {
      // Scalar properties use `mapIfNotNull`, so a null on the source side leaves the target's
      // current value alone (compare the `Image` case below, which also treats an empty string as
      // null).
      mapIfNotNull(
        "Name", CreateContainerCmd::getName, CreateContainerCmd::withName
      )
      mapIfNotNull(
        "Healthcheck", CreateContainerCmd::getHealthcheck, CreateContainerCmd::withHealthcheck
      )
      mapIfNotNull(
        "Hostname", CreateContainerCmd::getHostName, CreateContainerCmd::withHostName
      )
      mapIfNotNull(
        "Domainname", CreateContainerCmd::getDomainName, CreateContainerCmd::withDomainName
      )
      mapIfNotNull(
        "User", CreateContainerCmd::getUser, CreateContainerCmd::withUser
      )
      mapIfNotNull(
        "AttachStdin", CreateContainerCmd::isAttachStdin, CreateContainerCmd::withAttachStdin
      )
      mapIfNotNull(
        "AttachStdout", CreateContainerCmd::isAttachStdout, CreateContainerCmd::withAttachStdout
      )
      mapIfNotNull(
        "AttachStderr", CreateContainerCmd::isAttachStderr, CreateContainerCmd::withAttachStderr
      )
      mapIfNotNull(
        "Tty", CreateContainerCmd::isTty, CreateContainerCmd::withTty
      )
      mapIfNotNull(
        "OpenStdin", CreateContainerCmd::isStdinOpen, CreateContainerCmd::withStdinOpen
      )
      mapIfNotNull(
        "StdinOnce", CreateContainerCmd::isStdInOnce, CreateContainerCmd::withStdInOnce
      )
      mapIfNotNull(
        "Platform", CreateContainerCmd::getPlatform, CreateContainerCmd::withPlatform
      )
      // an empty image name is treated as absent, so it is not copied over
      mapIfNotNull(
        "Image", { cmd: CreateContainerCmd -> cmd.image.nullize() }, CreateContainerCmd::withImage
      )
      mapIfNotNull(
        "WorkingDir", CreateContainerCmd::getWorkingDir, CreateContainerCmd::withWorkingDir
      )
      mapIfNotNull(
        "MacAddress", CreateContainerCmd::getMacAddress, CreateContainerCmd::withMacAddress
      )
      mapIfNotNull(
        "NetworkDisabled", CreateContainerCmd::isNetworkDisabled, CreateContainerCmd::withNetworkDisabled
      )
      mapIfNotNull(
        "StopSignal", CreateContainerCmd::getStopSignal, CreateContainerCmd::withStopSignal
      )
      mapIfNotNull(
        "StopTimeout", CreateContainerCmd::getStopTimeout, CreateContainerCmd::withStopTimeout
      )
      mapIfNotNull(
        "Ipv4Address", CreateContainerCmd::getIpv4Address, CreateContainerCmd::withIpv4Address
      )
      mapIfNotNull(
        "Ipv6Address", CreateContainerCmd::getIpv6Address, CreateContainerCmd::withIpv6Address
      )
      mapIfNotNull(
        "ArgsEscaped", CreateContainerCmd::getArgsEscaped, CreateContainerCmd::withArgsEscaped
      )
      // Array-valued properties are combined through `CombiningListTransfer`, using the
      // `mergeArrays` adapter defined below, instead of being copied as single values.
      mergeArrays(
        "Volumes", CreateContainerCmd::getVolumes, CreateContainerCmd::withVolumes
      )
      mergeArrays(
        "PortSpecs", CreateContainerCmd::getPortSpecs, CreateContainerCmd::withPortSpecs
      )
      mergeArrays(
        "Env", CreateContainerCmd::getEnv, CreateContainerCmd::withEnv
      )
      mergeArrays(
        "Cmd", CreateContainerCmd::getCmd, CreateContainerCmd::withCmd
      )
      mergeArrays(
        "Entrypoint", CreateContainerCmd::getEntrypoint, CreateContainerCmd::withEntrypoint
      )
      mergeArrays(
        "ExposedPorts", CreateContainerCmd::getExposedPorts, CreateContainerCmd::withExposedPorts
      )
      // Labels are handled by their own dedicated transfer object instead of one of the helpers in
      // this class.
      addValueTransfer(
        "Labels",
        CreateContainerCmdValueTransfersCreateContainerCmdTransferClosure56()
      )
      // Runs only when the source command has a host config. The target's existing host config is
      // reused, so its values take part in the merge; if the target has none, a fresh `HostConfig`
      // is created and filled instead.
      mapIfNotNull(
        "HostConfig", CreateContainerCmd::getHostConfig
      ) { cmd: CreateContainerCmd, hostConfig: HostConfig ->
        val targetHostConfig = cmd.hostConfig ?: HostConfig()
        // A new `HostConfigValueTransfer` is built on each call, re-registering all its
        // sub-transfers; it receives the same `pathMapper` so bind and mount paths are mapped
        // consistently.
        HostConfigValueTransfer(pathMapper).transferFromTo(hostConfig, targetHostConfig)
        // Needed when `targetHostConfig` was freshly created, because otherwise the filled object
        // would never be attached to the command.
        cmd.withHostConfig(targetHostConfig)
      }
      // `OnBuild` and `Aliases` are already lists, so they go through `mergeLists` without any
      // array conversion.
      mergeLists(
        "OnBuild", CreateContainerCmd::getOnBuild, CreateContainerCmd::withOnBuild
      )
      mergeLists(
        "Aliases", CreateContainerCmd::getAliases, CreateContainerCmd::withAliases
      )
    }

    // Source and target are both `CreateContainerCmd`, so the same getter is given to
    // `CombiningListTransfer` twice: once to read the source and once to read the target's current
    // list.
    private inline fun <T> mergeLists(
      name: String,
      noinline getter: Function1<CreateContainerCmd, List<T>?>,
      noinline setter: Function2<CreateContainerCmd, List<T>, Unit>
    ) {
      addValueTransfer(name, ValueTransfer.CombiningListTransfer<CreateContainerCmd, CreateContainerCmd, T>(
        getter,
        getter,
        setter
      ))
    }

    // Adapts array properties to `CombiningListTransfer`. Both sides are read as lists (a null
    // array becomes a null list), and the combined list is turned back into an array for the
    // setter. `T` must be reified because `toTypedArray` has to create an `Array<T>` at runtime.
    private inline fun <reified T : Any> mergeArrays(
      name: String,
      noinline getter: Function1<CreateContainerCmd, Array<T>?>,
      noinline setter: Function2<CreateContainerCmd, Array<T>, Unit>
    ) {
      addValueTransfer(name, ValueTransfer.CombiningListTransfer<CreateContainerCmd, CreateContainerCmd, T>(
        { getter(it)?.toList() },
        { getter(it)?.toList() },
        { cmd, list -> setter(cmd, list.toTypedArray()) }
      ))
    }
  }

  /**
   * Merges one `HostConfig` into another with the same helper patterns as the command transfer,
   * plus a map helper. Bind and mount paths are rewritten with the given `pathMapper`.
   */
  class HostConfigValueTransfer(pathMapper: DockerAgentPathMapper = DockerAgentPathMapper { it }) :
    ValueTransfer.CompositeTransfer<HostConfig, HostConfig>() {

    init {
      // The combined binds are rewritten by `VolumeMapper` before they are stored. `setBinds`
      // takes a vararg, hence the spread.
      mergeArrays(
        "Binds", HostConfig::getBinds
      ) { config: HostConfig, binds: Array<Bind> ->
        val expandedBinds = VolumeMapper(pathMapper).expandPath(binds)
        config.setBinds(*expandedBinds)
      }

      // Mounts follow the same route as binds: they are combined first, then `MountMapper`
      // rewrites their paths before `withMounts` stores them.
      mergeLists(
        "Mounts", HostConfig::getMounts
      ) { config: HostConfig, mounts: List<com.github.dockerjava.api.model.Mount> ->
        config.withMounts(MountMapper(pathMapper).expandPath(mounts))
      }

      // The following collection properties are combined rather than overwritten. `mergeLists` is
      // used for list getters and `mergeArrays` for array getters, matching each getter's return
      // type in docker-java.
      mergeLists("BlkioWeightDevice", HostConfig::getBlkioWeightDevice, HostConfig::withBlkioWeightDevice)
      mergeArrays("CapAdd", HostConfig::getCapAdd, HostConfig::withCapAdd)
      mergeArrays("CapDrop", HostConfig::getCapDrop, HostConfig::withCapDrop)
      mergeArrays("Devices", HostConfig::getDevices, HostConfig::withDevices)
      mergeLists("DeviceCgroupRules", HostConfig::getDeviceCgroupRules, HostConfig::withDeviceCgroupRules)
      mergeArrays("Dns", HostConfig::getDns, HostConfig::withDns)
      mergeLists("DnsOptions", HostConfig::getDnsOptions, HostConfig::withDnsOptions)
      mergeArrays("DnsSearch", HostConfig::getDnsSearch, HostConfig::withDnsSearch)
      mergeArrays("ExtraHosts", HostConfig::getExtraHosts, HostConfig::withExtraHosts)
      mergeLists("GroupAdd", HostConfig::getGroupAdd, HostConfig::withGroupAdd)
      mergeArrays("Links", HostConfig::getLinks, HostConfig::withLinks)
      mergeArrays("Ulimits", HostConfig::getUlimits, HostConfig::withUlimits)
      mergeArrays("VolumesFrom", HostConfig::getVolumesFrom, HostConfig::withVolumesFrom)
      mergeLists("ConsoleSize", HostConfig::getConsoleSize, HostConfig::withConsoleSize)
      mergeArrays("LxcConf", HostConfig::getLxcConf, HostConfig::withLxcConf)
      // Port bindings are read through `getPortBindingsArray` on both the source and the target,
      // which flattens the `Ports` map into a `PortBinding` array. The combined array is then
      // written back with `withPortBindings`.
      mergeArrays(
        "PortBindings", this::getPortBindingsArray,
        HostConfig::withPortBindings
      )
      mergeLists("SecurityOpt", HostConfig::getSecurityOpts, HostConfig::withSecurityOpts)
      mergeLists("BlkioDeviceWriteBps", HostConfig::getBlkioDeviceWriteBps, HostConfig::withBlkioDeviceWriteBps)
      mergeLists("BlkioDeviceReadIOps", HostConfig::getBlkioDeviceReadIOps, HostConfig::withBlkioDeviceReadIOps)
      mergeLists("BlkioDeviceReadBps", HostConfig::getBlkioDeviceReadBps, HostConfig::withBlkioDeviceReadBps)
      mergeLists("BlkioDeviceWriteIOps", HostConfig::getBlkioDeviceWriteIOps, HostConfig::withBlkioDeviceWriteIOps)
      mergeLists("DeviceRequests", HostConfig::getDeviceRequests, HostConfig::withDeviceRequests)
      // Map-valued properties go through `CombiningMapTransfer`, using the `mergeMaps` helper
      // below.
      mergeMaps("StorageOpt", HostConfig::getStorageOpt, HostConfig::withStorageOpt)
      mergeMaps("Tmpfs", HostConfig::getTmpFs, HostConfig::withTmpFs)
      mergeMaps(
        "Sysctls", HostConfig::getSysctls,
        HostConfig::withSysctls
      )
      // From here on, scalar `HostConfig` fields are copied only when the source value is not
      // null.
      mapIfNotNull("IOMaximumBandwidth", HostConfig::getIoMaximumBandwidth, HostConfig::withIoMaximumBandwidth)
      mapIfNotNull("IOMaximumIOps", HostConfig::getIoMaximumIOps, HostConfig::withIoMaximumIOps)
      mapIfNotNull("BlkioWeight", HostConfig::getBlkioWeight, HostConfig::withBlkioWeight)
      mapIfNotNull("MemorySwappiness", HostConfig::getMemorySwappiness, HostConfig::withMemorySwappiness)
      mapIfNotNull("NanoCpus", HostConfig::getNanoCPUs, HostConfig::withNanoCPUs)
      mapIfNotNull("ContainerIDFile", HostConfig::getContainerIDFile, HostConfig::withContainerIDFile)
      mapIfNotNull("CpuPeriod", HostConfig::getCpuPeriod, HostConfig::withCpuPeriod)
      mapIfNotNull("CpuRealtimePeriod", HostConfig::getCpuRealtimePeriod, HostConfig::withCpuRealtimePeriod)
      mapIfNotNull("CpuRealtimeRuntime", HostConfig::getCpuRealtimeRuntime, HostConfig::withCpuRealtimeRuntime)
      mapIfNotNull("CpuShares", HostConfig::getCpuShares, HostConfig::withCpuShares)
      mapIfNotNull("CpuQuota", HostConfig::getCpuQuota, HostConfig::withCpuQuota)
      mapIfNotNull("CpusetCpus", HostConfig::getCpusetCpus, HostConfig::withCpusetCpus)
      mapIfNotNull("CpusetMems", HostConfig::getCpusetMems, HostConfig::withCpusetMems)
      mapIfNotNull("DiskQuota", HostConfig::getDiskQuota, HostConfig::withDiskQuota)
      mapIfNotNull("IpcMode", HostConfig::getIpcMode, HostConfig::withIpcMode)
      mapIfNotNull("Cgroup", HostConfig::getCgroup, HostConfig::withCgroup)
      mapIfNotNull("LogConfig", HostConfig::getLogConfig, HostConfig::withLogConfig)
      mapIfNotNull("Memory", HostConfig::getMemory, HostConfig::withMemory)
      mapIfNotNull("MemorySwap", HostConfig::getMemorySwap, HostConfig::withMemorySwap)
      mapIfNotNull("MemoryReservation", HostConfig::getMemoryReservation, HostConfig::withMemoryReservation)
      mapIfNotNull("KernelMemory", HostConfig::getKernelMemory, HostConfig::withKernelMemory)
      mapIfNotNull("NetworkMode", HostConfig::getNetworkMode, HostConfig::withNetworkMode)
      mapIfNotNull("OomKillDisable", HostConfig::getOomKillDisable, HostConfig::withOomKillDisable)
      mapIfNotNull("Init", HostConfig::getInit, HostConfig::withInit)
      mapIfNotNull("AutoRemove", HostConfig::getAutoRemove, HostConfig::withAutoRemove)
      mapIfNotNull("OomScoreAdj", HostConfig::getOomScoreAdj, HostConfig::withOomScoreAdj)
      mapIfNotNull("Privileged", HostConfig::getPrivileged, HostConfig::withPrivileged)
      mapIfNotNull("PublishAllPorts", HostConfig::getPublishAllPorts, HostConfig::withPublishAllPorts)
      mapIfNotNull("ReadonlyRootfs", HostConfig::getReadonlyRootfs, HostConfig::withReadonlyRootfs)
      mapIfNotNull("RestartPolicy", HostConfig::getRestartPolicy, HostConfig::withRestartPolicy)
      mapIfNotNull("CpuCount", HostConfig::getCpuCount, HostConfig::withCpuCount)
      mapIfNotNull("CpuPercent", HostConfig::getCpuPercent, HostConfig::withCpuPercent)
      mapIfNotNull("IoMaximumIOps", HostConfig::getIoMaximumIOps, HostConfig::withIoMaximumIOps)
      mapIfNotNull("IoMaximumBandwidth", HostConfig::getIoMaximumBandwidth, HostConfig::withIoMaximumBandwidth)
      mapIfNotNull("PidMode", HostConfig::getPidMode, HostConfig::withPidMode)
      mapIfNotNull("Isolation", HostConfig::getIsolation, HostConfig::withIsolation)
      mapIfNotNull("CgroupParent", HostConfig::getCgroupParent, HostConfig::withCgroupParent)
      mapIfNotNull("CgroupnsMode", HostConfig::getCgroupnsMode, HostConfig::withCgroupnsMode)
      mapIfNotNull("VolumeDriver", HostConfig::getVolumeDriver, HostConfig::withVolumeDriver)
      mapIfNotNull("ShmSize", HostConfig::getShmSize, HostConfig::withShmSize)
      mapIfNotNull("PidsLimit", HostConfig::getPidsLimit, HostConfig::withPidsLimit)
      mapIfNotNull("Runtime", HostConfig::getRuntime, HostConfig::withRuntime)
      mapIfNotNull("UTSMode", HostConfig::getUtSMode, HostConfig::withUtSMode)
      mapIfNotNull("UsernsMode", HostConfig::getUsernsMode, HostConfig::withUsernsMode)
    }

    // Turns `HostConfig.portBindings` into a flat array with one `PortBinding` per host binding.
    // For example, `{8080/tcp: [9000, 9001]}` yields two `PortBinding` entries, both for
    // `8080/tcp`. It returns null when `publishAllPorts` is `true` or when there are no bindings;
    // because the same function reads both sides, such a config contributes nothing to the merge.
    internal fun getPortBindingsArray(hostConfig: HostConfig): Array<PortBinding>? {
      // Compared with `== true` because `publishAllPorts` is a nullable `Boolean`; a null value
      // falls through to the normal path.
      if (hostConfig.publishAllPorts == true) return null
      val bindings = hostConfig.portBindings?.bindings ?: return null
      // An exposed port whose binding array is null contributes an empty list, so it disappears
      // from the result instead of failing. `mapNotNull` keeps every entry here, since the
      // constructor never yields null.
      val result = bindings.flatMap { (exposedPort, bindingArray) ->
        bindingArray?.mapNotNull { binding ->
          PortBinding(binding, exposedPort)
        } ?: emptyList()
      }.toTypedArray()
      return result
    }

    // Same double-getter pattern as `mergeLists`, but for maps. It needs no reified type, so it is
    // an ordinary private function.
    private fun <K, V> mergeMaps(
      name: String,
      getter: Function1<HostConfig, Map<K, V>?>,
      setter: Function2<HostConfig, Map<K, V>, Unit>
    ) {
      addValueTransfer(name, ValueTransfer.CombiningMapTransfer<HostConfig, HostConfig, K, V>(
        getter,
        getter,
        setter
      ))
    }

    // The `HostConfig` counterpart of the command's `mergeLists`. The one getter reads both the
    // source and the target host config.
    private inline fun <V : Any> mergeLists(
      name: String,
      noinline getter: Function1<HostConfig, List<V>?>,
      noinline setter: Function2<HostConfig, List<V>, Unit>
    ) {
      addValueTransfer(name, ValueTransfer.CombiningListTransfer<HostConfig, HostConfig, V>(
        getter,
        getter,
        setter
      ))
    }

    // The `HostConfig` counterpart of the command's `mergeArrays`. Arrays pass through as lists
    // and are rebuilt with the reified `V` before the setter is called.
    private inline fun <reified V : Any> mergeArrays(
      name: String,
      noinline getter: Function1<HostConfig, Array<V>?>,
      noinline setter: Function2<HostConfig, Array<V>, Unit>
    ) {
      addValueTransfer(name, ValueTransfer.CombiningListTransfer<HostConfig, HostConfig, V>(
        { getter(it)?.toList() },
        { getter(it)?.toList() },
        { config, list -> setter(config, list.toTypedArray()) }
      ))
    }

  }

  /**
   * Applies values from a legacy `DockerAgentContainerConfigImpl` to a `CreateContainerCmd`. Every
   * property here goes through `mapIfNotNull` (directly or via `mapFromHostConfig`), so only the
   * legacy values that are present are written. Properties that belong to the host config are
   * written into the command's host config.
   */
  class FromLegacyConfigTransfer(pathMapper: DockerAgentPathMapper = DockerAgentPathMapper { it }) :
    ValueTransfer.CompositeTransfer<DockerAgentContainerConfigImpl, CreateContainerCmd>() {

    init {
      // Legacy volume bindings are first converted to docker-java binds by `mapToClientBinds`,
      // then path-mapped by `VolumeMapper`, and finally spread into the vararg `withBinds`.
      mapFromHostConfig(
        "legacy::createCmdVolumeBindings",
        CreateContainerCmdValueTransfersFromLegacyConfigTransferClosure2
      ) { config: HostConfig, value: Array<DockerVolumeBinding> ->
        val binds = VolumeMapper(pathMapper).expandPath(value.mapToClientBinds())
        config.withBinds(*binds)
      }
      mapIfNotNull(
        "legacy::getUser",
        DockerAgentContainerConfigImpl::getUser,
        CreateContainerCmd::withUser
      )
      mapIfNotNull(
        "legacy::getCommand",
        DockerAgentContainerConfigImpl::getCommand,
        CreateContainerCmd::withCmd
      )
      mapIfNotNull(
        "legacy::getEntrypoint",
        DockerAgentContainerConfigImpl::getEntrypoint,
        CreateContainerCmd::withEntrypoint
      )
      // Environment variables and volumes come from dedicated getter objects instead of direct
      // member references.
      mapIfNotNull(
        "legacy::createCmdEnvVars",
        CreateContainerCmdValueTransfersFromLegacyConfigTransferClosure10,
        CreateContainerCmd::withEnv
      )
      mapFromHostConfig(
        "legacy::getExtraHosts",
        DockerAgentContainerConfigImpl::getExtraHosts,
        HostConfig::withExtraHosts
      )
      // `Link` values arrive as an array and are spread into the vararg `withLinks`.
      mapFromHostConfig(
        "legacy::createCmdLinks",
        DockerAgentContainerConfigImpl::createCmdLinks
      ) { hostConfig: HostConfig, links: Array<Link> ->
        hostConfig.withLinks(*links)
      }
      mapIfNotNull(
        "legacy::getNetworkDisabled",
        DockerAgentContainerConfigImpl::getNetworkDisabled,
        CreateContainerCmd::withNetworkDisabled
      )
      mapFromHostConfig(
        "legacy::getNetworkMode",
        DockerAgentContainerConfigImpl::getNetworkMode,
        HostConfig::withNetworkMode
      )
      // Port bindings go onto the host config returned by `notNullizeHostConfig`. Exposed ports,
      // in the next transfer, are set on the command itself.
      mapIfNotNull(
        "legacy::createCmdPortBindingsArray",
        DockerAgentContainerConfigImpl::createCmdPortBindingsArray
      ) { cmd: CreateContainerCmd, array: Array<PortBinding> ->
        cmd.notNullizeHostConfig().withPortBindings(*array)
      }
      mapIfNotNull(
        "legacy::createCmdExposedPorts",
        DockerAgentContainerConfigImpl::createCmdExposedPorts,
        CreateContainerCmd::withExposedPorts
      )
      mapFromHostConfig(
        "legacy::getPublishAllPorts",
        DockerAgentContainerConfigImpl::getPublishAllPorts,
        HostConfig::withPublishAllPorts
      )
      mapIfNotNull(
        "legacy::createCmdVolumes",
        CreateContainerCmdValueTransfersFromLegacyConfigTransferClosure26,
        CreateContainerCmd::withVolumes
      )
      mapFromHostConfig(
        "legacy::createCmdVolumesFrom",
        DockerAgentContainerConfigImpl::createCmdVolumesFrom,
        HostConfig::withVolumesFrom
      )
      mapIfNotNull(
        "legacy::getWorkingDir",
        DockerAgentContainerConfigImpl::getWorkingDir,
        CreateContainerCmd::withWorkingDir
      )
      mapIfNotNull(
        "legacy::getContainerName",
        DockerAgentContainerConfigImpl::getContainerName,
        CreateContainerCmd::withName
      )
      mapIfNotNull(
        "legacy::getStdinOnce",
        DockerAgentContainerConfigImpl::getStdinOnce,
        CreateContainerCmd::withStdInOnce
      )
      // Labels use their own transfer object, registered directly rather than through
      // `mapIfNotNull`.
      addValueTransfer("legacy::getLabels", CreateContainerCmdValueTransfersFromLegacyConfigTransferClosure36())
    }

    // Adapts a `HostConfig` setter to the command target. When the legacy value is non-null, the
    // setter is applied to the result of `cmd.notNullizeHostConfig()`. Whatever the setter returns
    // is discarded, so it must change that host config in place for the value to take effect.
    private fun <V> mapFromHostConfig(
      name: String,
      getter: Function1<DockerAgentContainerConfigImpl, V?>,
      setter: Function2<HostConfig, V, Unit>
    ) {
      mapIfNotNull(name, getter) { cmd: CreateContainerCmd, value: V ->
        setter(cmd.notNullizeHostConfig(), value)
      }
    }
  }
}

/**
 * Writes the legacy settings into the config's own command object and returns that same instance,
 * so the receiver's `containerCmdConfig` is changed as a side effect.
 */
internal fun DockerAgentContainerConfigImpl.toCmdConfig(pathMapper: DockerAgentPathMapper = DockerAgentPathMapper { it }): CreateContainerCmdConfig {
  // The cast throws `ClassCastException` if `containerCmdConfig` is not a
  // `CreateContainerCmdConfig`.
  val cmd = this.containerCmdConfig as CreateContainerCmdConfig
  // The command is both the target and the return value. Calling this twice applies the legacy
  // transfer twice to the same object.
  CreateContainerCmdValueTransfers.FromLegacyConfigTransfer(pathMapper).transferFromTo(this, cmd)
  return cmd
}
