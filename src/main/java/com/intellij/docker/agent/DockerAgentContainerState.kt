package com.intellij.docker.agent

import com.github.dockerjava.api.model.Container
import org.slf4j.LoggerFactory

/**
 * Container states:
 *
 * ```
 *  created     a container that has been created but not started
 *  restarting  a container that is in the process of restarting
 *  running     a currently running container
 *  removing    a container that is in the process of being removed
 *  paused      a paused container
 *  exited      a container that has exited
 *  dead        a container that the daemon was unable to remove in the past
 * ```
 *
 * ```
 * // docker ps -a --no-trunc --format '{{.State}}: {{.Status}}: {{.Image}}'
 *
 * Paused:  Up About a minute (Paused):  busybox:latest
 * Paused:  Up 22 seconds (Healthy) (Paused):  busybox:latest
 * Paused:  Up 13 minutes (health: starting) (Paused):  busybox:latest
 *
 * Restarting:  Restarting (0) 17 seconds ago:  busybox:latest
 * Restarting:  Restarting (1) Less than a second ago:  busybox:latest
 * Restarting:  Restarting (123) 5 seconds ago:  busybox:latest
 *
 * Restarting:  Up About a minute (Restarting):  busybox:latest
 * Restarting:  Up About a minute (Restarting):  busybox:latest
 * Restarting:  Up About a minute (Restarting):  busybox:latest
 * Restarting:  Up 8 seconds (health: starting) (Restarting):  busybox:latest
 *
 * running:  Up About a minute:  busybox:latest
 * running:  Up About a minute:  busybox:latest
 * running:  Up About a minute:  busybox:latest
 * running:  Up About a minute (Healthy):  busybox:latest
 * running:  Up 8 seconds (health: starting):  busybox:latest
 * running:  Up 9 seconds (Healthy):  busybox:latest
 * running:  Up 50 seconds (unhealthy):  busybox:latest
 *
 * running:  Restarting (0) 31 seconds ago:  busybox:latest
 * running:  Restarting (1) Less than a second ago:  busybox:latest
 * running:  Restarting (123) 31 seconds ago:  busybox:latest
 *
 * created:  Created:  busybox:latest
 * Removal in progress:  Removal in progress:  busybox:latest
 *
 * running:  Up About a minute: (paused):  busybox:latest
 * running:  Restarting (0) About a minute ago: (paused):  busybox:latest
 *
 * exited:  Exited (0) 2 minutes ago:  busybox:latest           | (dead == false)
 * exited:  Exited (1) 3 minutes ago:  busybox:latest           | (dead == false)
 * exited:  Exited (130) 5 minutes ago:  busybox:latest         | (dead == false)
 * dead:  Dead (137) 5 minutes ago:  busybox:latest
 * ```
 *
 * ```
 * createdState    = "created"
 * runningState    = "running"
 * pausedState     = "paused"
 * restartingState = "restarting"
 * exitedState     = "exited"
 * deadState       = "dead"
 * ```
 */
enum class DockerAgentContainerState {
  CREATED, // Created    // Created
  RUNNING, // Up         // Up About a minute
  PAUSED,             // Up         // Up About a minute (Paused)

  EXITED,             // Exited     // Exited (0) 2 minutes ago
  HEALTH_CHECK_STARTING, // Up       // Up About a minute (health: starting)
  RUNNING_HEALTHY, // Up             // Up About a minute (healthy)
  RUNNING_UNHEALTHY, // Up           // Up About a minute (unhealthy)

  /**
   * There are no RESTARTING or DEAD entries, so those containers surface as UNEXPECTED.
   */
  UNEXPECTED, // Can't compute state: well-known bad scenario or mis-parse

  ;

  companion object {
    // TODO: get rid of status comparisons and move to STATUS API to avoid additional checks
    @JvmStatic
    fun forContainer(container: Container): DockerAgentContainerState =
      stateFromStatus(container) ?: when (container.state) { // status changes between versions
        "unhealthy" -> RUNNING_UNHEALTHY
        "exited" -> EXITED
        "paused" -> PAUSED
        "healthy" -> RUNNING_HEALTHY
        "created" -> CREATED
        "running" -> RUNNING
        else -> UNEXPECTED.also { // do not know about other states
          // States with no entry here, such as "restarting" or "dead", log an error and map to
          // UNEXPECTED.
          LoggerFactory.getLogger(DockerAgentContainerState::class.java).error("Can't compute state for $container")
        }
      }

    // TODO: make it state more safely for container.getStatus()
    @JvmStatic
    private fun stateFromStatus(container: Container): DockerAgentContainerState? {
      // A null status yields RUNNING straight away, and container.state is never consulted.
      val status = container.status
      return when {
        // Not sure if it's possible. Use RUNNING to properly handle it on UI
        status == null -> RUNNING

        // TODO: check if the order matters

        status.contains("(health: starting)") -> HEALTH_CHECK_STARTING
        // Matching is case-sensitive, so "Up 9 seconds (Healthy)" misses this check and falls
        // through to RUNNING. "(unhealthy)" never contains "(healthy)", so these two checks do not
        // overlap.
        status.contains("(healthy)") -> RUNNING_HEALTHY
        status.contains("(unhealthy)") -> RUNNING_UNHEALTHY

        // Health checks run first, so "Up 13 minutes (health: starting) (Paused)" yields
        // HEALTH_CHECK_STARTING, not PAUSED.
        status.endsWith("(Paused)") -> PAUSED

        // Statuses such as "Restarting (0) 17 seconds ago" or "Removal in progress" match none of
        // these checks. They return null and fall back to container.state.
        status.startsWith("Exited") -> EXITED
        status.startsWith("Up") -> RUNNING // And not ends with "(Paused)"
        status.startsWith("Created") -> CREATED // And not starts with "Up"

        else -> null /* UNKNOWN */
      }
    }
  }
}
