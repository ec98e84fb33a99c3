/*
 * Works out which address a container process should use to reach the host, which host interface
 * to listen on, where the Docker engine lives, and whether host.docker.internal needs an explicit
 * host-gateway mapping. Each choice branches on whether the configuration uses a Unix domain
 * socket and on the host OS. On Linux with a socket, the address comes from the docker0 bridge
 * interface; elsewhere it comes from the DNS name or localhost. No state is kept beyond the
 * logger.
 */
package com.intellij.docker.utils

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.SystemInfo
import java.net.InterfaceAddress
import java.net.NetworkInterface
import java.net.URI

object DockerNetworkUtil {
  const val INADDR_ANY = "0.0.0.0"
  private const val HOST_DOCKER_INTERNAL_DNS_NAME = "host.docker.internal"
  private const val HOST_GATEWAY = "host-gateway"
  private const val DOCKER_FOR_LINUX_NETWORK_INTERFACE_NAME = "docker0"

  private val LOG: Logger = Logger.getInstance("#com.intellij.docker.engine.DockerNetworkUtil")

  /**
   * Linux with a Unix socket uses the docker0 address if that interface exists, and localhost
   * otherwise; every other setup gets localhost. If docker0 exists but yields no address, the
   * IllegalStateException from getNetworkInterfaceHostAddress propagates.
   */
  fun getDockerNetworkInterface(configuration: DockerCloudConfiguration): String {
    return when {
      DockerEngineUtil.isUnixSocket(configuration) && SystemInfo.isLinux -> {
        // Getting network interface address on Linux is somewhat complicated
        // Docker creates a bridge network interface named `docker0` running on the same machine
        getNetworkInterfaceHostAddress("docker0")?.also {
          LOG.debug("Using $it host address taken from docker0 network interface")
        } ?: "localhost".also {
          LOG.debug("Network interface docker0 could not be found, using localhost interface on the host machine to listen for the connections from processes inside the Docker container")
        }
      }
      else -> "localhost"
    }
  }

  fun getHostAddress(configuration: DockerCloudConfiguration): String {
    return when {
      // Unix domain socket
      DockerEngineUtil.isUnixSocket(configuration) -> when {
        SystemInfo.isWindows -> throw IllegalStateException("Unix domain socket ${configuration.apiUrl} is not supported on Windows")
        SystemInfo.isMac     -> getDockerForMacHostAddress()
        else                 -> getDockerForLinuxHostAddress()
      }
      // TCP/TLS socket
      SystemInfo.isWindows -> getDockerForWindowsHostAddress()
      else                 -> {
        LOG.info("Host address cannot be determined for ${configuration.apiUrl} Docker connection. Falling back to $HOST_DOCKER_INTERNAL_DNS_NAME.")
        HOST_DOCKER_INTERNAL_DNS_NAME
      }
    }
  }

  private fun getDockerForLinuxHostAddress(): String {
    // Getting host machine address on Linux is somewhat complicated
    // Docker creates a bridge network interface named `docker0` running on the same machine
    return getNetworkInterfaceHostAddress(DOCKER_FOR_LINUX_NETWORK_INTERFACE_NAME)?.also {
      LOG.debug("Using $it host machine address taken from $DOCKER_FOR_LINUX_NETWORK_INTERFACE_NAME network interface")
    } ?: HOST_DOCKER_INTERNAL_DNS_NAME.also {
      LOG.debug("Network interface $DOCKER_FOR_LINUX_NETWORK_INTERFACE_NAME could not be found, using $it hostname to establish connections to the host machine from the Docker container")
    }
  }

  /**
   * Returns null only when no interface has that name. An interface that exists but has no
   * addresses throws instead, so callers fall back only in the first case.
   */
  private fun getNetworkInterfaceHostAddress(networkInterfaceName: String): String? {
    return NetworkInterface.getByName(networkInterfaceName)?.let {
      getInterfaceHostAddress(it.interfaceAddresses) ?: throw IllegalStateException("Host address for network interface $networkInterfaceName is absent")
    }
  }

  private fun getDockerForMacHostAddress(): String {
    LOG.debug("Using $HOST_DOCKER_INTERNAL_DNS_NAME host machine address available for Docker for Mac 18.03+")
    return HOST_DOCKER_INTERNAL_DNS_NAME
  }

  fun getDockerForWindowsHostAddress(): String {
    LOG.debug("Using $HOST_DOCKER_INTERNAL_DNS_NAME host machine address available for Docker Desktop for Windows 18.03+")
    return HOST_DOCKER_INTERNAL_DNS_NAME
  }

  private fun getInterfaceHostAddress(ifaces: Iterable<InterfaceAddress>): String? {
    return ifaces.fold<InterfaceAddress, String?>(null) { _, iface ->
      if (iface.broadcast != null) {
        return iface.address.hostAddress
      }
      else {
        iface.address.hostAddress
      }
    }
  }

  fun getDockerEngineAddress(configuration: DockerCloudConfiguration): String? {
    val dockerUrl = configuration.apiUrl
    return when {
      // Unix domain socket
      DockerEngineUtil.isUnixSocket(configuration) -> when {
        SystemInfo.isWindows -> throw IllegalStateException("Unix domain socket $dockerUrl is not supported on Windows")
        else                 -> null  // Unknown for Unix domain sockets
      }
      // TCP/TLS socket
      else                 -> {
        URI(dockerUrl).host
      }
    }
  }
  /**
   * Only Linux with a Unix socket maps host.docker.internal to host-gateway, the same name
   * getHostAddress falls back to there; all other setups get an empty map.
   */
  fun getExplicitHostDockerInternalMappingIfRequired(configuration: DockerCloudConfiguration): Map<String, String> {
    return if (SystemInfo.isLinux && DockerEngineUtil.isUnixSocket(configuration)) {
      mapOf(HOST_DOCKER_INTERNAL_DNS_NAME to HOST_GATEWAY)
    }
    else {
      emptyMap()
    }
  }
}
