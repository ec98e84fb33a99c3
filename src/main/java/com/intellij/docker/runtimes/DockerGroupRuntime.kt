/*
 * Tree nodes that group child runtimes pulled from the runtimes manager, with children naturally
 * sorted and recomputed on every read. Each concrete group filters one manager collection and
 * supplies its own details provider and a header with counts and action buttons. The collections
 * are compose applications, images, containers, volumes and networks. Default groups get a fixed
 * status from a display name and icon. Flat groups throw UnsupportedOperationException for name,
 * status and service view contributor, and show no details. Containers are split between
 * ContainersGroup and DevcontainersGroup by isDevcontainer, which depends on the tree filter
 * setting.
 */
package com.intellij.docker.runtimes

import com.intellij.docker.DockerIcons
import com.intellij.docker.DockerStatus
import com.intellij.docker.agent.DockerRepoTag
import com.intellij.docker.agent.devcontainers.Devcontainer.Companion.asDevcontainer
import com.intellij.docker.agent.progress.DockerResponseItem
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.ui.scaffold.Scaffold
import com.intellij.docker.ui.scaffold.button
import com.intellij.docker.ui.utils.withNaturalSorting
import com.intellij.docker.view.DockerRuntimeServiceViewContributor
import com.intellij.docker.view.DockerTreeFilter
import com.intellij.docker.view.details.container.DockerContainersGroupDetailsProvider
import com.intellij.docker.view.details.container.DockerDevcontainersGroupDetailsProvider
import com.intellij.docker.view.details.image.DockerImagesGroupDetailsProvider
import com.intellij.docker.view.details.network.DockerNetworksGroupDetailsProvider
import com.intellij.docker.view.details.volume.DockerVolumesGroupDetailsProvider
import com.intellij.icons.AllIcons
import com.intellij.openapi.project.Project
import com.intellij.ui.SimpleTextAttributes
import com.intellij.util.containers.nullize
import java.util.concurrent.CompletableFuture
import javax.swing.Icon
import org.jetbrains.annotations.Nls

/**
 * When devcontainer nodes are hidden this is false for every container, so those containers fall
 * back into ContainersGroup unless they carry compose data. Otherwise a container counts as a
 * devcontainer when asDevcontainer() yields non-null.
 */
private fun isDevcontainer(runtime: DockerApplicationRuntime): Boolean {
  return if (DockerTreeFilter.getInstance().areDevcontainersNodeHidden()) {
    false
  }
  else {
    val agentContainer = runtime.agentContainer
    agentContainer.asDevcontainer() != null
  }
}

sealed class DockerGroupRuntime<T : DockerRuntimeBase>(val context: DockerRuntimeContext, project: Project) : DockerRuntime(project), DockerParentRuntime {

  /**
   * doGetChildren is called and sorted anew on each access, so callers that need a stable list
   * should read it once.
   */
  override val children: List<T>
    get() = doGetChildren().withNaturalSorting()

  protected abstract fun doGetChildren(): Collection<T>

  abstract class Default<T : DockerRuntimeBase>(
    context: DockerRuntimeContext,
    private val displayName: String,
    icon: Icon,
    project: Project,
  ) : DockerGroupRuntime<T>(context, project) {

    // Built once at construction from the display name and icon passed to the constructor, so the
    // status text never changes afterwards.
    override val status: DockerStatus = DockerStatus.create(icon) { displayName }
  }

  /**
   * Base for groups that supply children but no presentation of their own; the members below throw
   * if they are queried.
   */
  abstract class Flat<T : DockerRuntimeBase>(context: DockerRuntimeContext, project: Project) : DockerGroupRuntime<T>(context, project) {

    override val presentableName: String
      get() = throw UnsupportedOperationException()

    override val status: DockerStatus
      get() = throw UnsupportedOperationException()

    override val detailsProvider: DockerRuntimeDetailsProvider = DockerRuntimeDetailsProvider.NO_DETAILS

    override val serviceViewContributor: DockerRuntimeServiceViewContributor
      get() = throw UnsupportedOperationException()
  }

  internal class ComposeApplicationsGroup(
    context: DockerRuntimeContext,
    project: Project,
  ) : Flat<ComposeApplicationRuntime>(context, project) {

    /**
     * Compose applications are returned unfiltered.
     */
    override fun doGetChildren(): Collection<ComposeApplicationRuntime> {
      return context.runtimesManager.composeApplicationRuntimes
    }

  }

  /**
   * The name and icon come from companion functions because superclass constructor arguments are
   * evaluated before this instance exists.
   */
  internal class ImagesGroup(context: DockerRuntimeContext, project: Project) : Default<DockerImageRuntime>(
    context,
    displayName(),
    icon(),
    project,
  ) {

    override val presentableName: String = displayName()
    override val detailsProvider: DockerRuntimeDetailsProvider = DockerImagesGroupDetailsProvider(this)

    override fun doGetChildren(): Collection<DockerImageRuntime> {
      return context.runtimesManager.images.values
    }

    /**
     * Uses the first open image-pull tab. When no such tab exists, or the tab returns null, the
     * result is a future that has already failed, not a thrown exception, so callers handle both
     * cases through the future.
     */
    internal fun pullImage(tag: DockerRepoTag): CompletableFuture<List<DockerResponseItem.AuxDetail>> {
      val tab = tabManager.tabs.filterIsInstance<DockerImagesGroupDetailsProvider.ImagePullTab>().firstOrNull()
      if (tab != null) {
        val pullImageFuture = tab.pullImage(tag)
        if (pullImageFuture != null) {
          return pullImageFuture
        }
      }

      return CompletableFuture.failedFuture(RuntimeException("Can't find pull image tab"))
    }

    companion object {

      @JvmStatic
      fun displayName(): @Nls String {
        return DockerBundle.message("DockerGroupRuntime.ImagesGroup.groupName")
      }

      @JvmStatic
      fun icon(): Icon {
        return DockerIcons.ImagesList_2
      }
    }
  }

  internal class ContainersGroup(
    context: DockerRuntimeContext,
    project: Project,
  ) : Default<DockerApplicationRuntime>(context, displayName(), icon(), project) {

    override val detailsProvider: DockerRuntimeDetailsProvider = DockerContainersGroupDetailsProvider(this)
    override val presentableName: String = displayName()

    override fun doGetChildren(): Collection<DockerApplicationRuntime> {
      // Only standalone containers: neither Compose-managed nor dev containers
      return context.runtimesManager.containers.values.filter { it.composeData == null && !isDevcontainer(it) }
    }

    /**
     * children is read once, so the running and total counts come from the same list. For example,
     * 5 standalone containers with 2 running pass 2 and 5 to the message.
     */
    override fun getHeaderComponent(scaffold: Scaffold): Scaffold.SimpleSegment {
      return scaffold.segment {
        textFragment {
          setIcon(icon())
          append(displayName(), SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES)
        }
        textFragment {
          val containers = children
          val runningContainer = containers.filter { it.isRunning() }
          append(DockerBundle.message("Docker.running.state", runningContainer.size, containers.size), SimpleTextAttributes.REGULAR_ATTRIBUTES)
        }
        button(
          actionId = "Docker.RemoteServers.Prune"
        )
      }
    }

    companion object {
      @JvmStatic
      fun displayName(): @Nls String {
        return DockerBundle.message("DockerGroupRuntime.ContainersGroup.groupName")
      }

      @JvmStatic
      fun icon(): Icon {
        return DockerIcons.ContainersList_3
      }
    }
  }

  /**
   * The icon goes straight to the superclass, so the header below reads icon and text back from
   * the Default status.
   */
  internal class DevcontainersGroup(
    context: DockerRuntimeContext,
    project: Project,
  ) : Default<DockerApplicationRuntime>(context, displayName(), DockerIcons.DevContainers, project) {

    override val detailsProvider: DockerRuntimeDetailsProvider = DockerDevcontainersGroupDetailsProvider(this)
    override val presentableName: String = displayName()

    override fun doGetChildren(): Collection<DockerApplicationRuntime> {
      // Unlike ContainersGroup, this does not exclude compose-managed containers, so a compose
      // container that is a devcontainer is listed here. With devcontainer nodes hidden this list
      // is empty.
      return context.runtimesManager.containers.values.filter { isDevcontainer(it) }
    }

    override fun getHeaderComponent(scaffold: Scaffold): Scaffold.SimpleSegment {
      return scaffold.segment {
        textFragment {
          setIcon(status.icon)
          append(status.text.get(), SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES)
        }
        textFragment {
          val containers = children
          val runningContainer = containers.filter { it.isRunning() }
          append(DockerBundle.message("Docker.running.state", runningContainer.size, containers.size), SimpleTextAttributes.REGULAR_ATTRIBUTES)
        }
        button(
          actionId = "Dev.Container.Create",
        )
        // Only this button sets an explicit icon.
        button(
          icon = AllIcons.Actions.Find,
          actionId = "Dev.Container.ShowRecent",
        )
      }
    }

    companion object {
      @JvmStatic
      fun displayName(): @Nls String {
        return DockerBundle.message("DockerGroupRuntime.DevcontainersGroup.groupName")
      }
    }
  }

  internal class VolumesGroup(
    context: DockerRuntimeContext,
    project: Project,
  ) : Default<DockerVolumeRuntime>(context, displayName(), icon(), project) {

    override val presentableName: String = displayName()
    override val detailsProvider: DockerRuntimeDetailsProvider = DockerVolumesGroupDetailsProvider(this)

    override fun doGetChildren(): Collection<DockerVolumeRuntime> {
      return context.runtimesManager.volumes.values
    }

    override fun getHeaderComponent(scaffold: Scaffold): Scaffold.SimpleSegment {
      return scaffold.segment {
        textFragment {
          setIcon(icon())
          append(displayName(), SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES)
        }
        textFragment {
          val allVolumes = children
          // nullize turns an empty collection into null, so a volume counts as in use only with at
          // least one attached container. For example, 4 volumes with 1 attached pass 1 and 4 to
          // the message.
          val usedVolumes = allVolumes.filter { it.attachedContainers.nullize() != null }
          append(DockerBundle.message("DockerVolumeDashboardTab.in.use.count", usedVolumes.size, allVolumes.size), SimpleTextAttributes.REGULAR_ATTRIBUTES)
        }
        button(
          actionId = "Docker.RemoteServers.InspectContainerOrImage",
        )
        button(
          actionId = "Docker.RemoteServers.Prune",
        )
      }
    }

    companion object {
      @JvmStatic
      fun icon(): Icon {
        return DockerIcons.Volume
      }

      @JvmStatic
      fun displayName(): @Nls String {
        return DockerBundle.message("DockerGroupRuntime.VolumesGroup.groupName")
      }
    }
  }

  internal class NetworksGroup(
    context: DockerRuntimeContext,
    project: Project,
  ) : Default<DockerNetworkRuntime>(context, displayName(), icon(), project) {

    override val presentableName: String = displayName()
    override val detailsProvider: DockerRuntimeDetailsProvider = DockerNetworksGroupDetailsProvider(this)

    /**
     * Unlike the other groups, this header shows no count.
     */
    override fun getHeaderComponent(scaffold: Scaffold): Scaffold.SimpleSegment {
      return scaffold.segment {
        textFragment {
          setIcon(icon())
          append(displayName(), SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES)
        }
        button(
          actionId = "Docker.RemoteServers.CreateNetwork",
        )
        button(
          actionId = "Docker.RemoteServers.Prune",
        )
      }
    }

    /**
     * A network with null labels, or without that key, is kept. Any label value other than null
     * excludes the network.
     */
    override fun doGetChildren(): Collection<DockerNetworkRuntime> {
      // Networks labelled with a Compose project are left out
      return context.runtimesManager.networks.values.filter { it.network.labels?.get("com.docker.compose.project") == null }
    }

    companion object {
      @JvmStatic
      fun icon(): Icon {
        return DockerIcons.Network
      }

      @JvmStatic
      fun displayName(): @Nls String {
        return DockerBundle.message("DockerGroupRuntime.NetworksGroup.groupName")
      }
    }
  }
}
