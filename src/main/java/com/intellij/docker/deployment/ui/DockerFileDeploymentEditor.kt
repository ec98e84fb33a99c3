/*
 * Builds the fragmented settings editor for a Docker deployment that builds an image from a
 * Dockerfile and can then run it. Fragments are created in a fixed order: build settings, a nested
 * run-container group that wraps the container settings, then preview fragments. A listener
 * registered at construction pushes each context-folder change from the build settings into the
 * container settings. On apply, the preview is recomputed as the build preview lines followed by
 * the run command lines, unless the configuration is build-only. The run group reports itself as
 * selected while its component is visible, and on apply that visibility sets isBuildOnly.
 */
package com.intellij.docker.deployment.ui

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.ui.utils.ifVisibleOrNull
import com.intellij.docker.ui.utils.withDynamicAnchorRecompute
import com.intellij.docker.ui.utils.wrapToLabeledComponent
import com.intellij.execution.ui.FragmentedSettingsEditor
import com.intellij.execution.ui.NestedGroupFragment
import com.intellij.execution.ui.SettingsEditorFragment
import com.intellij.execution.ui.utils.fragments
import com.intellij.openapi.project.Project
import com.intellij.ui.components.JBTextField
import java.util.LinkedList
import kotlin.properties.Delegates

private const val rootBuilderId = "docker.dockerfile"

class DockerFileDeploymentEditor(project: Project) : FragmentedSettingsEditor<DockerDeploymentConfiguration>(null) {
  private val myBuildSettings = DockerBuildSettingsFragments(project)
  private val myContainerSettings = DockerContainerSettingsFragments(project)
  private val myPreview = DockerPreviewFragments { computePreview(it) }
  /**
   * Assigned only inside createFragments. resetEditorFrom and computePreview read it, so they must
   * run after createFragments or they throw UninitializedPropertyAccessException.
   */
  private lateinit var myRunFragmentsGroup: RunContainerGroup

  init {
    withDynamicAnchorRecompute()
    myBuildSettings.attachContextFolderListener {
      myContainerSettings.setContextFolder(it)
    }
  }

  override fun createFragments(): Collection<SettingsEditorFragment<DockerDeploymentConfiguration, *>> =
    fragments<DockerDeploymentConfiguration>(DockerBundle.message("DockerFileDeploymentEditor.group.build.title"), rootBuilderId) {
      myBuildSettings.createFragments(this)

      myRunFragmentsGroup = RunContainerGroup(myContainerSettings)
      customFragment(myRunFragmentsGroup).withDynamicAnchorRecompute()

      myPreview.createFragments(this)
    }

  override fun resetEditorFrom(settings: DockerDeploymentConfiguration) {
    super.resetEditorFrom(settings)
    // After the base reset, every child that is still selected takes the group's selection state.
    // A hidden (build-only) group therefore clears its selected children, and a visible group
    // leaves them selected.
    myRunFragmentsGroup.children.asSequence().filter { it.isSelected }.forEach {
      it.isSelected = myRunFragmentsGroup.isSelected
    }
  }

  override fun applyEditorTo(settings: DockerDeploymentConfiguration) {
    super.applyEditorTo(settings)
    // Runs after the base apply, so the preview reflects the values just written into settings.
    myPreview.updatePreview(settings)
  }

  private fun computePreview(s: DockerDeploymentConfiguration): List<String> {
    val result = LinkedList<String>()

    result.addAll(myBuildSettings.preparePreviewLines())

    if (!s.isBuildOnly) {
      // A literal placeholder is shown when no image tags are configured, so the run preview can
      // still be produced.
      val imageTag = myBuildSettings.configuredImageTags ?: "<image_tag>"
      val runCliBuilder = myContainerSettings.prepareRunCliBuilder(imageTag, myRunFragmentsGroup.containerName)

      // The flag tells the builder whether build lines come before the run lines.
      val containerOptions = runCliBuilder.buildPreviewLines(result.isNotEmpty())
      result.addAll(containerOptions)
    }

    return result
  }

  /**
   * The visibility lambda shows the group only for configurations that are not build-only.
   */
  internal class RunContainerGroup(private val containerSettings: DockerContainerSettingsFragments) : NestedGroupFragment<DockerDeploymentConfiguration>(
    "docker.container.run.group",
    DockerBundle.message("DockerDeploymentEditor.run.built.image.text"),
    DockerBundle.message("DockerFileDeploymentEditor.group.run.title"),
    { !it.isBuildOnly }
  ) {
    // Set by each toggle and cleared once apply has re-selected the initially visible children, so
    // that auto-selection happens once per toggle.
    private var myNeedRefreshChildrenVisibility = true
    // Filled on each resetEditorFrom. Reading it earlier throws IllegalStateException.
    private var myInitiallyVisibleChildren: Set<SettingsEditorFragment<DockerDeploymentConfiguration, *>> by Delegates.notNull()

    // Falls back to an empty string while the name field is hidden, so a build-only configuration
    // has no container name in the preview.
    internal val containerName: String get() = myContainerName.ifVisibleOrNull { component.text } ?: ""

    private val myContainerName = JBTextField().wrapToLabeledComponent(DockerBundle.message("DockerDeploymentEditor.container.name.text"))

    override fun createChildren(): List<SettingsEditorFragment<DockerDeploymentConfiguration, *>> =
      fragments<DockerDeploymentConfiguration>(id = "docker.dockerfile.${getId()}") {
        fragment("docker.container.name", myContainerName) {
          name = DockerBundle.message("DockerDeploymentEditor.run.built.image.text")
          visible = { model -> !model.isBuildOnly }
          reset = { model, ui -> ui.component.text = model.containerName }
          // isBuildOnly follows the field's visibility: a hidden name field means build-only.
          apply = { model, ui ->
            model.isBuildOnly = !ui.isVisible
            model.containerName = ui.component.text
            // in build-only mode the group stays visible only while some run option is selected
            component().isVisible = if (model.isBuildOnly) { children.any { it.isSelected } } else true
            ui.isVisible = component().isVisible
          }
          // Turning the option off deselects every child. Turning it on selects exactly the
          // children that were initially visible at the last reset and deselects the rest.
          onToggle = {
            myNeedRefreshChildrenVisibility = true
            if (!it) {
              children.forEach {
                it.isSelected = false
              }
            } else {
              children.forEach {
                it.isSelected = it in myInitiallyVisibleChildren
              }
            }
          }
          actionHint = DockerBundle.message("DockerDeploymentEditor.run.built.image.text")
        }

        containerSettings.createFragments(this)
      }

    override fun resetEditorFrom(s: DockerDeploymentConfiguration) {
      // The snapshot is taken before the base reset, so onToggle can restore this set later.
      myInitiallyVisibleChildren = children.filter { it.isInitiallyVisible(s) }.toSet()
      super.resetEditorFrom(s)
    }

    override fun isInitiallyVisible(s: DockerDeploymentConfiguration): Boolean = !s.isBuildOnly

    override fun getChildrenGroupName(): String = DockerBundle.message("DockerFileDeploymentEditor.group.run.option.name")

    override fun applyEditorTo(s: DockerDeploymentConfiguration) {
      // Visibility alone decides build-only mode. For example, a hidden group component writes
      // isBuildOnly = true.
      s.isBuildOnly = !component().isVisible
      // Only while the name field is visible and a refresh is pending, each unselected child that
      // would initially be visible for s is selected.
      if (myContainerName.isVisible && myNeedRefreshChildrenVisibility) {
        myNeedRefreshChildrenVisibility = false
        children.forEach {
          if (!it.isSelected && it.isInitiallyVisible(s)) {
            it.isSelected = true
          }
        }
      }
      // In build-only mode the children's apply is skipped, so their previous values stay in s.
      if (!s.isBuildOnly) {
        super.applyEditorTo(s)
      }
    }

    // Selection mirrors visibility rather than a separate flag.
    override fun isSelected(): Boolean = component().isVisible

    override fun getActionHint(): String = DockerBundle.message("DockerFileDeploymentEditor.group.run.actionHint")
  }
}
