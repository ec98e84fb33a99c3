/*
 * Represents one Docker image in the IDE: it deletes and pushes the image as futures and builds
 * the dashboard header segment with its actions. Extension helpers below format the image's main
 * tag, age and size. The header calls these helpers. The age helper returns a fixed label for
 * reproducible images, and the header recognises that label by comparing the string.
 */
package com.intellij.docker.runtimes

import com.intellij.docker.DockerIcons
import com.intellij.docker.DockerTransitionStatus
import com.intellij.docker.agent.DockerAgentImage
import com.intellij.docker.agent.DockerAgentRepositoryConfig
import com.intellij.docker.agent.progress.DockerProgressDetailsFormat
import com.intellij.docker.agent.util.DockerUtil
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.registry.DockerAgentProgressTaskExecutor
import com.intellij.docker.registry.DockerAgentRepositoryConfigImpl
import com.intellij.docker.registry.DockerRepositoryModel
import com.intellij.docker.ui.scaffold.Scaffold
import com.intellij.docker.ui.scaffold.additionalAction
import com.intellij.docker.ui.scaffold.button
import com.intellij.docker.ui.utils.asNlsSafe
import com.intellij.docker.ui.utils.nlsSafe
import com.intellij.docker.view.details.image.DockerRuntimeLabelsTab
import com.intellij.docker.view.details.shortenDockerId
import com.intellij.icons.AllIcons
import com.intellij.ide.BrowserUtil
import com.intellij.openapi.project.Project
import com.intellij.ui.SimpleTextAttributes
import java.util.concurrent.CompletableFuture
import org.jetbrains.annotations.Nls

internal open class DockerImageRuntimeImpl(
  context: DockerRuntimeContext,
  agentApplication: DockerAgentImage,
  project: Project,
) : DockerImageRuntime(context, agentApplication, project) {

  override fun deleteImage(): CompletableFuture<Unit> {
    // The agent's delete call starts here, before runStatusTransition receives its future and
    // tracks it under the DELETING status.
    return runStatusTransition(DockerTransitionStatus.DELETING, agentApplication.deleteImage())
  }

  override fun getHeaderComponent(scaffold: Scaffold): Scaffold.SimpleSegment {
    // The runtime is captured because, inside the segment and fragment builder lambdas, `this`
    // refers to the builder receiver.
    val runtime = this
    return scaffold.segment {
      this.textFragment {
        icon = DockerIcons.SingleImage
        append(runtime.mainTag(), SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES)
        append("   ", SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES)
        append(shortenDockerId(runtime.id), SimpleTextAttributes.GRAYED_ATTRIBUTES)
        runtime.imageCreatedAgo()?.let {
          append("   ", SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES)
          // This literal must equal REPRODUCIBLE_IMAGE_LABEL. The equality decides whether the age
          // is drawn as a link that opens a reproducibility page in the browser or as grey text,
          // so changing only one of the two strings silently loses the link.
          if (it == "omitted date") {
            append(it, SimpleTextAttributes.LINK_PLAIN_ATTRIBUTES) {
              BrowserUtil.browse("https://buildpacks.io/docs/features/reproducibility/")
            }
          }
          else {
            append(it, SimpleTextAttributes.GRAYED_ATTRIBUTES)
          }
        }
        runtime.imageDisplaySize()?.let {
          append("   ", SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES)
          append(it, SimpleTextAttributes.GRAYED_ATTRIBUTES)
        }
        // The visible id is shortened, so the tooltip carries the full one.
        toolTipText = runtime.id
      }
      // The platform fragment is added only when both parts are known, which avoids text such as
      // "null/amd64".
      if (runtime.agentApplication.os != null && runtime.agentApplication.arch != null) {
        this.textFragment {
          append("${runtime.agentApplication.os}/${runtime.agentApplication.arch}", SimpleTextAttributes.GRAYED_ITALIC_ATTRIBUTES)
        }
      }

      this.button(name = DockerBundle.message("DockerImageDashboardTab.action.create.container"), actionId = "Docker.RemoteServers.CreateContainer")
      this.button(actionId = "Docker.RemoteServers.ShowImageLayers")
      this.button(name = DockerBundle.message("DockerImageDashboardTab.action.push.image"), actionId = "Docker.RemoteServers.PushImage")

      this.additionalAction("Docker.RemoteServers.CopyImageId")
      this.additionalAction("Docker.RemoteServers.InspectContainerOrImage")

      val labelsActionTitle = DockerBundle.message("DockerImageDashboardTab.action.show.labels")
      // The action reuses an open labels tab when one exists. Otherwise it creates a closable tab
      // that reads labels from the current image. Either way it then selects the tab, so repeated
      // clicks never open duplicate tabs.
      additionalAction(labelsActionTitle, AllIcons.Actions.Annotate) {
        val tabManager = runtime.tabManager
        var tab = tabManager.findTab {
          it is DockerRuntimeLabelsTab
        }
        if (tab == null) {
          tab = DockerRuntimeLabelsTab(
            tabManager,
            runtime = runtime,
            isClosable = true,
            labelsProducer = { rt ->
              rt.image.labels
            },
          )
          tabManager.addTab(tab)
        }
        tabManager.selectContent(tab.content)
      }
    }
  }

  override fun push(project: Project, repositoryModel: DockerRepositoryModel): CompletableFuture<Unit> {
    // The qualified tag built from the repository model names the image in both the progress and
    // the success messages.
    val repositoryConfig: DockerAgentRepositoryConfig = DockerAgentRepositoryConfigImpl(repositoryModel)
    val message = repositoryConfig.qualifiedTag

    // The executor runs the push with progress and a notification, and passes its progress
    // listener into the agent's push call.
    return DockerAgentProgressTaskExecutor.getInstance().performAsyncWithNotification(
      project,
      DockerBundle.message("DockerApplicationRuntime.progress.message.pushing", message),
      DockerBundle.message("DockerApplicationRuntime.progress.message.pushed.successfully", message)
    ) { progressListener -> agentApplication.pushImage(repositoryConfig, progressListener) }
  }

  override fun toString(): String {
    // Produces output such as "@1b6d3586 id: <short id>, [IMG]: <tags>" for debugging.
    return "@${Integer.toHexString(hashCode())} id: ${DockerUtil.shortedId(id)}, [IMG]: $imageRepoTags"
  }
}

private const val REPRODUCIBLE_IMAGE_LABEL = "omitted date"

// Reproducible builds pin the creation time to the epoch or to 1980-01-01T00:00:01Z
private fun isReproducibleImage(secondsSinceTimeStart: Long) = secondsSinceTimeStart == 0L || secondsSinceTimeStart == 315532801L

/**
 * Returns null when the image has no creation time. Otherwise `created` is taken as epoch seconds.
 * For example, an image created 3600 seconds before now gives diffSeconds = 3600, which is passed
 * to formatDuration. Reproducible timestamps return the label instead of a misleading decades-long
 * age.
 */
internal fun DockerImageRuntime.imageCreatedAgo(): String? {
  return this.agentApplication.image.created?.toLong()?.let {
    if (isReproducibleImage(it)) {
      REPRODUCIBLE_IMAGE_LABEL
    }
    else {
      val diffSeconds = System.currentTimeMillis() / 1000 - it
      DockerUtil.formatDuration(diffSeconds)
    }
  }
}

/**
 * Picks the shortest tag, and the first one on ties. For example, ["repo/app:latest", "app:1"]
 * gives "app:1". No tags gives "". The `!!` holds because the list is checked to be non-empty.
 */
internal fun DockerImageRuntime.mainTag(): @Nls String {
  return this.imageRepoTags.let {
    if (it.isEmpty()) "" else it.minByOrNull { tag -> tag.length }!!.asNlsSafe()
  }.nlsSafe()
}

/**
 * Returns null when virtualSize is absent. Otherwise the byte count is converted to a
 * human-readable size.
 */
internal fun DockerImageRuntime.imageDisplaySize(): String? {
  return this.agentApplication.image.virtualSize
    ?.let { size ->
      DockerProgressDetailsFormat.humanSizeBytes(size.toDouble())
    }
}
