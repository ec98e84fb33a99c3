/*
 * Shows one Docker image's details as two list segments, its repo tags and the containers created
 * from it, and offers tag, push and remove actions on them. createScaffold binds each segment to a
 * sorted model, and onRefreshTab refills both models from the runtime and its context. Tag rows
 * draw their state from the current tags model, so whether a tag is labeled main or offers removal
 * depends on what the last refresh loaded. The add-tag dialog edits a repository and tag pair that
 * is then passed to the Docker client.
 */
package com.intellij.docker.view.details.image

import com.intellij.docker.DockerIcons
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.registry.showPushImageDialog
import com.intellij.docker.runtimes.DockerContainerRuntime
import com.intellij.docker.runtimes.DockerImageRuntime
import com.intellij.docker.runtimes.launch
import com.intellij.docker.ui.components.ComboBoxWithAutoCompletion
import com.intellij.docker.ui.fragmentedDialog.FragmentedDialog
import com.intellij.docker.ui.fragmentedDialog.optionBuilders.FragmentedDialogCommandlineBuilder
import com.intellij.docker.ui.scaffold.Scaffold
import com.intellij.docker.ui.scaffold.ScaffoldCellRenderer
import com.intellij.docker.ui.utils.asNlsSafe
import com.intellij.docker.ui.utils.nlsSafe
import com.intellij.docker.ui.utils.refreshIfNeeded
import com.intellij.docker.ui.utils.select
import com.intellij.docker.utils.MutablePair
import com.intellij.docker.view.details.DockerAbstractDashboardTab
import com.intellij.docker.view.details.DockerTabManager
import com.intellij.docker.view.details.addStandardRemoveAction
import com.intellij.docker.view.details.appendStandardAddAction
import com.intellij.docker.view.details.shortenDockerId
import com.intellij.docker.view.registry.DockerRegistryProvider
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.SortedListModel
import com.intellij.ui.components.JBTextField

internal class DockerImageDashboardTab(tabManager: DockerTabManager, runtime: DockerImageRuntime) :
  DockerAbstractDashboardTab<DockerImageRuntime>(tabManager, runtime) {

  /**
   * Ordered by string length, shortest first, so "a:1" (3 chars) precedes "repo/a:1" (8 chars);
   * renderTag labels whichever tag sits at index 0 as the main one.
   */
  private val myTagsModel = SortedListModel(compareBy<String> { it.length })
  private val myContainersModel = SortedListModel(DockerImageDashboardTabSpecialInlinedCompareByDescendingClosure())

  /**
   * Segments appear in this order, tags above containers; both stay empty until onRefreshTab fills
   * their models.
   */
  override fun createScaffold() = Scaffold {
    segment(myTagsModel) { configureTagsSegment(this) }
    segment(myContainersModel) { configureContainersSegment(this) }
  }

  private fun onAddTagAction() {
    val repoTags = runtime.imageRepoTags.filter { it != "<none>:<none>" }
    val dialog = FragmentedDialog.Commandline(null,
                                              DockerBundle.message("DockerImageDashboardTab.tag.image.dialog.title"),
                                              "docker tag".asNlsSafe(),
                                              MutablePair("", repoTags.firstOrNull()?.substringAfterLast(":") ?: "latest"),
                                              okButtonText = DockerBundle.message("DockerImageDashboardTab.tag.image.dialog.button"),
                                              configure = { addTagFields(this, repoTags) }
    )
    val result = dialog.showAndGet()
    // A null result means the dialog was cancelled, and nothing is tagged.
    if (result != null) {
      // The new tag points at the image id, not at an existing tag name; use closes the command
      // after exec, even when it throws.
      runtime.context.agent.dockerClient.tagImageCmd(runtime.image.id, result.first, result.second).use {
        it.exec()
      }
    }
  }

  suspend fun onRemoveTagAction(repoTag: String) {
    runtime.context.agent.cliFacade.docker().rmi(repoTag)
  }

  /**
   * Containers match on image id, and the list becomes a set before it is compared with the model.
   */
  override fun onRefreshTab(selected: Boolean) {
    runtime.context.let {
      val containersFromAgent = it.runtimesManager.containers.values.filter {
        it.imageId == runtime.id
      }.toSet()
      myContainersModel.refreshIfNeeded(containersFromAgent)
      myTagsModel.refreshIfNeeded(runtime.imageRepoTags)
    }
  }

  private fun configureTagsSegment(scaffoldModelsSegment: Scaffold.SegmentWithElements<String>) {
    scaffoldModelsSegment.textFragment {
      append(DockerBundle.message("DockerImageDashboardTab.segment.tags"), SimpleTextAttributes.GRAYED_ATTRIBUTES)
      appendStandardAddAction { onAddTagAction() }
    }

    scaffoldModelsSegment.cellRenderer = {
      renderTag(it)
    }
  }

  private fun ScaffoldCellRenderer<String>.renderTag(repoTag: String) {
    icon = DockerIcons.SingleImage
    append(repoTag.asNlsSafe())
    // The size check stops get(0) from failing on an empty model.
    if (myTagsModel.size != 0 && repoTag == myTagsModel.get(0)) {
      append(" ")
      append(DockerBundle.message("DockerImageDashboardTab.tag.main"), SimpleTextAttributes.GRAYED_ATTRIBUTES)
    }

    action(DockerIcons.PushImage, DockerBundle.message("DockerImageDashboardTab.action.push.image")) {
      val pushImageModel = showPushImageDialog(repoTag, runtime.project)
      if (pushImageModel != null) {
        // After the push completes, the target registry's provider is refreshed, and only when the
        // dialog model names a registry.
        runtime.push(project, pushImageModel).thenRun {
          pushImageModel.registry?.let {
            DockerRegistryProvider.getProvider(it).refresh(it)
          }
        }
      }
    }

    // Removal is offered only when at least two tags exist, so the last remaining tag cannot be
    // removed from this row.
    if (myTagsModel.size > 1) {
      addStandardRemoveAction {
        runtime.context.launch(block = DockerImageDashboardTabCreateScaffoldClosure1x1x2x2x1(this@DockerImageDashboardTab, repoTag))
      }
    }
  }

  private fun configureContainersSegment(scaffoldModelsSegment: Scaffold.SegmentWithElements<DockerContainerRuntime>) {
    scaffoldModelsSegment.textFragment {
      append(DockerBundle.message("DockerImageDashboardTab.segment.containers"), SimpleTextAttributes.GRAYED_ATTRIBUTES)
    }

    scaffoldModelsSegment.cellRenderer = {
      renderContainer(it)
    }
  }

  private fun ScaffoldCellRenderer<DockerContainerRuntime>.renderContainer(container: DockerContainerRuntime) {
    icon = container.status.icon
    val name = container.displayName()
    // Named containers appear as links that select the container; unnamed ones fall back to a
    // grayed, shortened id.
    if (name != null) append(name, SimpleTextAttributes.LINK_PLAIN_ATTRIBUTES) { container.select() }
    else append(container.displayId(), SimpleTextAttributes.GRAYED_ATTRIBUTES)
  }

  private fun addTagFields(builder: FragmentedDialogCommandlineBuilder<MutablePair<String, String>>,
                           repoTags: List<String>) {
    builder.apply {
      staticComboBox(
        ComboBoxWithAutoCompletion(
          CollectionComboBoxModel<String>(repoTags.map { it.substringBeforeLast(":") }),
          project,
          DockerBundle.message("DockerImageDashboardTab.tag.image.dialog.field.repository")
        )) {
        apply = { repository, model ->
          model.first = repository.text ?: repository.selectedItem?.toString() ?: ""
        }
        validation = { _, model ->
          if (model.first.isBlank()) ValidationInfo(DockerBundle.message("PushImageConfigurable.error.repository.required"))
          else null
        }
      }

      staticText(JBTextField()) {
        setEmptyText(DockerBundle.message("DockerImageDashboardTab.tag.image.dialog.field.tag"))
        apply = { tag, model ->
          model.second = tag.text
        }
        // Fills the field with the default tag computed in onAddTagAction; apply writes any edit
        // back into the pair.
        init = { tag, model ->
          tag.text = model.second
        }
        validation = { _, model ->
          if (model.second.isBlank()) ValidationInfo(DockerBundle.message("PushImageConfigurable.error.tag.required"))
          else null
        }
      }
    }
  }

  companion object {
    /**
     * Leading "/" is removed, so "/web" shows as "web"; the result is null when the container has
     * no name.
     */
    fun DockerContainerRuntime.displayName() = agentApplication.containerName?.removePrefix("/")
    fun DockerContainerRuntime.displayId() = shortenDockerId(agentApplication.containerId).nlsSafe()
  }
}
