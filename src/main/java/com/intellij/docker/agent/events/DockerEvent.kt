/*
 * Turns raw Docker engine events from the docker-java client into a closed hierarchy of typed
 * events that listeners can match exhaustively. The companion's createFrom picks a branch by the
 * event's type. Each branch's own factory then picks a concrete class by the event's action
 * string, or falls back to that branch's Unknown class, which keeps the raw action. All factories
 * share the private helpers that resolve the element id and action. Those helpers substitute
 * placeholder values and log a warning when the event lacks them, so every factory returns a
 * non-null event.
 */
package com.intellij.docker.agent.events

import com.github.dockerjava.api.model.Event
import com.github.dockerjava.api.model.EventType
import com.intellij.docker.agent.DockerAgentContainer
import org.apache.hc.core5.annotation.Internal
import org.jetbrains.annotations.ApiStatus
import org.slf4j.Logger
import org.slf4j.LoggerFactory

sealed interface DockerEvent {

  /**
   * Taken from the event id or, failing that, the actor id, so it can be the placeholder from
   * getElementId.
   */
  val elementId: String


  /**
   * Produced for any event type outside the four handled branches, including a null type.
   */
  data class Unknown(override val elementId: String, val type: EventType?) : DockerEvent

  /**
   * Single-method interface, so a Kotlin lambda can be passed wherever a Listener is expected.
   */
  fun interface Listener {

    fun onDockerEvent(event: DockerEvent)

  }

  companion object {
    private val logger: Logger = LoggerFactory.getLogger(DockerEvent::class.java)

    /**
     * When both ids are null, every such event shares the same placeholder elementId.
     */
    private fun getElementId(event: Event): String {
      return event.id
             ?: event.actor?.id
             ?: run {
               val elementId = "unknownId"
               logger.warn("Event without id or actor id: {}", event)
               elementId
             }
    }

    /**
     * Status is read before action, so status decides the subclass when both are set; the
     * factories compare the result with exact, case-sensitive literals.
     */
    private fun getEventAction(event: Event): String {
      return event.status
             ?: event.action
             ?: run {
               val action = "unknownAction"
               logger.warn("Event without action or status: {}", event)
               action
             }
    }


    fun createFrom(event: Event): DockerEvent {
      return when (event.type) {
        EventType.IMAGE -> Image.createFrom(event)
        EventType.CONTAINER -> Container.createFrom(event)
        EventType.VOLUME -> Volume.createFrom(event)
        EventType.NETWORK -> Network.createFrom(event)
        else -> Unknown(getElementId(event), event.type)
      }
    }
  }

  sealed interface Image : DockerEvent {

    data class Tag(override val elementId: String) : Image

    data class Untag(override val elementId: String) : Image

    data class Delete(override val elementId: String) : Image

    data class Pull(override val elementId: String) : Image

    data class Prune(override val elementId: String) : Image

    data class Unknown(override val elementId: String, val action: String) : Image

    companion object {
      /**
       * An action with no branch, for example "load", yields Unknown carrying that action string.
       */
      fun createFrom(event: Event): Image {
        val eventAction = getEventAction(event)
        return when (eventAction) {
          "delete" -> Delete(getElementId(event))
          "tag" -> Tag(getElementId(event))
          "pull" -> Pull(getElementId(event))
          "prune" -> Prune(getElementId(event))
          "untag" -> Untag(getElementId(event))
          else -> Unknown(getElementId(event), eventAction)
        }
      }
    }
  }

  sealed interface Container : DockerEvent {


    data class Start(override val elementId: String) : Container

    data class Restart(override val elementId: String) : Container

    data class Stop(override val elementId: String) : Container

    data class Die(override val elementId: String) : Container

    data class Kill(override val elementId: String) : Container

    data class Create(override val elementId: String) : Container

    data class Healthy(override val elementId: String) : Container

    data class Unhealthy(override val elementId: String) : Container

    data class Unpause(override val elementId: String) : Container

    data class Pause(override val elementId: String) : Container

    data class Destroy(override val elementId: String) : Container

    data class Unknown(override val elementId: String, val action: String) : Container

    /**
     * createFrom produces neither this nor the two classes below, so they are only created by
     * direct construction.
     */
    @ApiStatus.Internal
    data class Updating(override val elementId: String) : Container

    @Internal
    data class UpdateFailed(override val elementId: String) : Container

    /**
     * The element id is the id of the new container.
     */
    @ApiStatus.Internal
    data class Updated(val newContainer: DockerAgentContainer, val oldContainerId: String) : Container {
      /**
       * Derived on each access from the new container, so a listener filtering by elementId sees
       * the replacement rather than oldContainerId.
       */
      override val elementId: String
        get() = newContainer.containerId
    }

    companion object {
      fun createFrom(event: Event): Container {
        val eventAction = getEventAction(event)
        // Health events arrive as one action string with a space after the colon, and only that
        // exact form matches; "destroy" and "remove" both become Destroy.
        return when (eventAction) {
          "die" -> Die(getElementId(event))
          "health_status: unhealthy" -> Unhealthy(getElementId(event))
          "health_status: healthy" -> Healthy(getElementId(event))
          "stop" -> Stop(getElementId(event))
          "start" -> Start(getElementId(event))
          "restart" -> Restart(getElementId(event))
          "destroy", "remove" -> Destroy(getElementId(event))
          "pause" -> Pause(getElementId(event))
          "unpause" -> Unpause(getElementId(event))
          "create" -> Create(getElementId(event))
          "kill" -> Kill(getElementId(event))
          else -> Unknown(getElementId(event), eventAction)
        }
      }
    }
  }

  sealed interface Volume : DockerEvent {


    data class Create(override val elementId: String) : Volume

    data class Destroy(override val elementId: String) : Volume

    /**
     * containerId is the actor's "container" attribute and is null when the engine sends no such
     * attribute.
     */
    data class Mount(override val elementId: String, val containerId: String?) : Volume

    data class Unmount(override val elementId: String) : Volume

    data class Prune(override val elementId: String) : Volume

    data class Unknown(override val elementId: String, val action: String) : Volume

    companion object {
      fun createFrom(event: Event): Volume {
        val eventAction = getEventAction(event)
        // Here "remove" and "destroy" merge into Destroy, whereas the Network factory keeps them
        // as separate classes.
        return when (eventAction) {
          "create" -> Create(getElementId(event))
          "remove", "destroy" -> Destroy(getElementId(event))
          "unmount" -> Unmount(getElementId(event))
          "mount" -> Mount(getElementId(event), event.actor?.attributes?.get("container"))
          "prune" -> Prune(getElementId(event))
          else -> Unknown(getElementId(event), eventAction)
        }
      }
    }
  }

  sealed interface Network : DockerEvent {


    data class Create(override val elementId: String) : Network

    /**
     * containerId comes from the actor's "container" attribute and stays null if it is absent.
     */
    data class Connect(override val elementId: String, val containerId: String?) : Network

    data class Destroy(override val elementId: String) : Network

    data class Disconnect(override val elementId: String, val containerId: String?) : Network

    data class Remove(override val elementId: String) : Network

    data class Unknown(override val elementId: String, val action: String) : Network

    companion object {
      fun createFrom(event: Event): Network {
        val eventAction = getEventAction(event)
        // Each action maps to its own class; connect and disconnect also record which container
        // was attached or detached.
        return when (eventAction) {
          "remove" -> Remove(getElementId(event))
          "create" -> Create(getElementId(event))
          "destroy" -> Destroy(getElementId(event))
          "disconnect" -> Disconnect(getElementId(event), event.actor?.attributes?.get("container"))
          "connect" -> Connect(getElementId(event), event.actor?.attributes?.get("container"))
          else -> Unknown(getElementId(event), eventAction)
        }
      }
    }
  }
}
