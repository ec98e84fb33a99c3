/*
 * Reports application-wide statistics about the configured Docker connections. getMetrics reads
 * the Docker server list, emits one total count, then groups the servers by the connection type
 * derived from their configurator id and emits one count per type found. The default local
 * connection is classified by the operating system the IDE runs on. Types that no server uses
 * produce no event.
 */
package com.intellij.docker.settings

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.utils.getDockerServers
import com.intellij.internal.statistic.beans.MetricEvent
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.EventId1
import com.intellij.internal.statistic.eventLog.events.EventId2
import com.intellij.internal.statistic.service.fus.collectors.ApplicationUsagesCollector
import com.intellij.openapi.util.SystemInfo
import com.intellij.remoteServer.configuration.RemoteServer

internal class DockerConnectionUsagesCollector : ApplicationUsagesCollector() {
    /**
     * Both events below are registered on this group, so it has to be initialized before them, as
     * the declaration order already ensures.
     */
    private val GROUP: EventLogGroup = EventLogGroup("docker.connections", 2)

    private val TOTAL: EventId1<Int> = GROUP.registerEvent("total", EventFields.Count)

    /**
     * The type field allows the enum's constants, and the count is the number of servers that
     * share that type.
     */
    private val CONNECTION_USED: EventId2<DockerConnectionType, Int> = GROUP.registerEvent("connection.used",
                                                                                           EventFields.Enum("type",
                                                                                                            DockerConnectionType::class.java),
                                                                                           EventFields.Count)

    override fun getGroup(): EventLogGroup {
        return GROUP
    }

    override fun getMetrics(): Set<MetricEvent> {
        val servers: List<RemoteServer<DockerCloudConfiguration>> = getDockerServers()
        val metrics: MutableList<MetricEvent> = ArrayList()
        // The total is emitted even when the list is empty, as a count of 0.
        metrics.add(TOTAL.metric(servers.size))
        // one metric per connection type, counting the servers that use it
        metrics.addAll(servers.groupBy { server: RemoteServer<DockerCloudConfiguration> ->
            toConnectionType(server.configuration.customConfiguratorId)
        }.map { entry: Map.Entry<DockerConnectionType, List<RemoteServer<DockerCloudConfiguration>>> ->
            CONNECTION_USED.metric(entry.key, entry.value.size)
        })
        // groupBy yields each type only once, so converting to a set drops no metric; for example,
        // two TCP servers and one SSH server give total 3, TCP 2 and SSH 1.
        return metrics.toSet()
    }

    /**
     * A null id or any unrecognized id falls to UNKNOWN.
     */
    private fun toConnectionType(id: String?): DockerConnectionType {
        return when(id) {
            "DockerDefaultConnectionConfigurator" ->  getLocalDockerConnectionType()
            "DockerTcpConnectionConfigurator" -> DockerConnectionType.TCP
            "DockerSshConnectionConfigurator" -> DockerConnectionType.SSH
            "DockerWslConnectionConfigurator" -> DockerConnectionType.WSL
            "DockerColimaConnectionConfigurator" -> DockerConnectionType.COLIMA
            "minikube" ->  DockerConnectionType.MINIKUBE
            else -> DockerConnectionType.UNKNOWN
        }
    }

    /**
     * Mac is tested before Unix, so a Mac that also passes isUnix is reported as DOCKER_FOR_MAC;
     * any other system gives null and therefore UNKNOWN.
     */
    private fun getLocalDockerConnectionType(): DockerConnectionType {
        return when {
            SystemInfo.isWindows -> Triple(true, false, false)
            SystemInfo.isMac -> Triple(false, true, false)
            SystemInfo.isUnix -> Triple(false, false, true)
            else -> null
        }?.let { (isWin, isMac, isUnix) ->
            when {
                isWin -> DockerConnectionType.DOCKER_FOR_WINDOWS
                isMac -> DockerConnectionType.DOCKER_FOR_MAC
                isUnix -> DockerConnectionType.UNIX_SOCKET
                else -> DockerConnectionType.UNKNOWN
            }
        } ?: DockerConnectionType.UNKNOWN
    }

    /**
     * The constant names are the values written to the log, so renaming one changes the reported
     * value.
     */
    private enum class DockerConnectionType {
        DOCKER_FOR_MAC, DOCKER_FOR_WINDOWS, UNIX_SOCKET, TCP, MINIKUBE, COLIMA, WSL, SSH, UNKNOWN
    }
}
