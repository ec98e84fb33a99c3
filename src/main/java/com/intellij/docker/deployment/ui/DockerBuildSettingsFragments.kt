/*
 * Builds the Docker build section of a deployment run configuration editor as fragments, and
 * renders a preview of the matching docker build command line. Each labeled field is created once
 * and shared between its fragment's callbacks and the preview: reset copies the model into the
 * field, apply copies it back, and visible decides whether an optional fragment starts shown. The
 * preview reads the fields directly instead of the model, so it shows unapplied edits, and it
 * treats any hidden fragment as unset.
 */
package com.intellij.docker.deployment.ui

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.agent.DockerAgentDeploymentConfig
import com.intellij.docker.agent.cli.model.asDockerBuildCommandlineArgs
import com.intellij.docker.agent.settings.DockerEnvVar
import com.intellij.docker.agent.settings.DockerEnvVarImpl
import com.intellij.docker.deploymentSource.checkDockerFile
import com.intellij.docker.deploymentSource.toValidationInfo
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.splitTags
import com.intellij.docker.ui.utils.applyValueOrClearIfHidden
import com.intellij.docker.ui.utils.ifVisibleOrNull
import com.intellij.docker.ui.utils.nlsSafe
import com.intellij.docker.ui.utils.wrapToLabeledComponent
import com.intellij.execution.ui.utils.FragmentsBuilder
import com.intellij.openapi.project.Project
import java.io.File
import java.util.function.Consumer
import javax.swing.JTextField

internal class DockerBuildSettingsFragments(private val project: Project) {
  private val myBuildArgs = DockerBuildArgsField().wrapToLabeledComponent(DockerBundle.message("DockerBuildSettingsUI.build.args.text"))
  /**
   * Owns both the Dockerfile combo and the context folder field, so the two wrapped fields below
   * wrap its own components rather than new ones.
   */
  private val myFileAndFolder = DockerFileAndContextFolderUI(project)
  private val mySourcePathCombo = myFileAndFolder.sourcePathCombo.wrapToLabeledComponent(DockerBundle.message("DockerBuildSettingsUI.dockerfile.text"))
  private val myContextFolderField = myFileAndFolder.contextFolderField.wrapToLabeledComponent(DockerBundle.message("DockerBuildSettingsUI.context.folder.text"))
  private val myBuiltImageTag = JTextField().wrapToLabeledComponent(DockerBundle.message("DockerBuildSettingsUI.image.tag.text"))
  private val myBuildCliOptions = DockerBuildOptionsField(project).wrapToLabeledComponent(DockerBundle.message("DockerBuildSettingsUI.build.options.text"))

  /**
   * The listener receives the context folder as a File, or null.
   */
  internal fun attachContextFolderListener(listener: Consumer<File?>) {
    myFileAndFolder.setContextFolderListener(listener::accept)
  }

  internal fun createFragments(builder: FragmentsBuilder<DockerDeploymentConfiguration>) {
    builder.fragment("docker.build.path", mySourcePathCombo) {
      removable = false
      reset = { model, ui ->
        (ui.component as DockerDeploymentSourcePathCombo).resetUiFrom(model)
      }
      apply = { model, ui ->
        (ui.component as DockerDeploymentSourcePathCombo).applyUiTo(model)
      }
      // checkDockerFile reports problems by throwing; runCatching turns the exception into
      // validation info attached to the combo, and a normal return yields null, meaning no error.
      validation = { model, ui ->
        runCatching {
          checkDockerFile(project, model)
        }.exceptionOrNull().toValidationInfo()?.forComponent(ui.component)
      }
    }
    builder.fragment("docker.build.context", myContextFolderField) {
      name = DockerBundle.message("DockerBuildSettingsFragments.context.folder.fragment")
      reset = { model, ui ->
        (ui.component as DockerFileAndContextFolderUI.ContextFolderField).resetUiFrom(model)
      }
      // A hidden context fragment clears the folder to null instead of keeping the previous model
      // value.
      apply = { model, ui ->
        if (ui.isVisible) {
          (ui.component as DockerFileAndContextFolderUI.ContextFolderField).applyUiTo(model)
        }
        else {
          model.contextFolderPath = null
        }
      }
      // The fragment starts shown only when the model's context folder differs from the project
      // default.
      visible = {
        !DockerFileAndContextFolderUI.ContextFolderField.hasDefaultValue(project, it)
      }
      actionHint = DockerBundle.message("DockerBuildSettingsFragments.context.folder.actionHint")
    }
    builder.fragment("docker.build.imageTag", myBuiltImageTag) {
      removable = false
      reset = { model, ui ->
        (ui.component as JTextField).text = model.allImageTagsJoined
      }
      // Any hidden state writes an empty string rather than null, so the model never holds a null
      // tag list from this fragment.
      apply = { model, ui ->
        model.allImageTagsJoined = ui.ifVisibleOrNull {
          (component as JTextField).text
        }.orEmpty()
      }
      actionDescription = "-t".nlsSafe()
    }
    builder.fragment("docker.build.args", myBuildArgs) {
      name = DockerBundle.message("DockerBuildSettingsFragments.build.args.fragment")
      reset = { model, ui ->
        (ui.component as DockerBuildArgsField).setEnvVars(model.buildArgs)
      }
      // A hidden fragment stores a fresh empty mutable list, which also makes the fragment start
      // hidden on the next reset.
      apply = { model, ui ->
        model.buildArgs = ui.ifVisibleOrNull {
          (component as DockerBuildArgsField).envVars
        } ?: mutableListOf()
      }
      visible = { model ->
        model.buildArgs.isNotEmpty()
      }
      actionDescription = "--build-arg".nlsSafe()
    }
    builder.fragment("docker.build.cliOptions", myBuildCliOptions) {
      name = DockerBundle.message("DockerBuildSettingsFragments.build.options.fragment")
      reset = { model, ui ->
        (ui.component as DockerBuildOptionsField).resetEditorFrom(model)
      }
      apply = { model, ui ->
        ui.applyValueOrClearIfHidden(model)
      }
      visible = { model ->
        model.buildCliOptions.isNotBlank()
      }
      actionHint = DockerBundle.message("DockerBuildSettingsFragments.build.options.actionHint")
      // Returns the editor's content component when an editor exists, otherwise the wrapper
      // component itself.
      editorGetter = { ui ->
        val editor = (ui.component as DockerBuildOptionsField).editor
        editor?.contentComponent ?: ui.component
      }
    }
  }

  /**
   * Null when the tag fragment is hidden or its text is empty or whitespace, for example "  "
   * gives null; otherwise the raw text, not yet split into tags.
   */
  internal val configuredImageTags: String?
    get() {
      val gui = myBuiltImageTag.ifVisibleOrNull { (component as JTextField).text }
      return if (gui.isNullOrBlank()) null else gui
    }

  fun preparePreviewLines(): List<String> {
    // Adapts the current field values to DockerAgentDeploymentConfig so the shared command-line
    // builder renders the preview from the same code path.
    val config = object : DockerAgentDeploymentConfig {
      // Null when the Dockerfile fragment is hidden.
      override fun getFile(): File? {
        val path: String? = mySourcePathCombo.ifVisibleOrNull {
          (component as DockerDeploymentSourcePathCombo).valueToApply
        }
        return path?.let(::File)
      }

      override fun getImageTags(): Array<String> {
        // a placeholder tag is shown in the preview when no tag is configured
        return (this@DockerBuildSettingsFragments.configuredImageTags ?: "<image_tag>").splitTags()
      }

      // Hidden options give null; otherwise the parsed options are grouped by groupByOptions
      // before conversion to an array.
      override fun getCustomBuildOptions(): Array<String>? {
        val appliedValue = myBuildCliOptions.ifVisibleOrNull {
          (component as DockerBuildOptionsField).parsedOptions
        }
        return appliedValue?.groupByOptions()?.toTypedArray()
      }

      // Each key/value pair of a visible args field becomes one DockerEnvVarImpl; a hidden field
      // gives null.
      override fun getBuildArgs(): Array<DockerEnvVar>? {
        val pairs: Map<String, String>? = myBuildArgs.ifVisibleOrNull { (component as DockerBuildArgsField).pairs }
        return pairs?.map { DockerEnvVarImpl(it.key, it.value) }?.toTypedArray()
      }
    }
    // The literal "docker build" is the first line, followed by one element for each argument
    // produced by the builder.
    return listOf("docker build", *config.asDockerBuildCommandlineArgs(DockerBuildSettingsFragmentsPreparePreviewLinesClosure).toTypedArray())
  }
}
