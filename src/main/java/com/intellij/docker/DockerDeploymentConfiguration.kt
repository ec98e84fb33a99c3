/*
 * Holds the settings for one Docker deployment run and lets the XML serializer annotations store
 * them. Plain properties carry image, container, build and run options, while every compose-up and
 * compose-down property is forwarded to the two option objects given to the constructor, so the
 * class itself acts as both option types. Setting allImageTagsJoined trims it and rebuilds
 * separateImageTags, which is marked transient so only the joined string is stored. loadState
 * keeps a source path set before loading when the loaded state has none, and checkConfiguration
 * passes validation to singleton deployment source types.
 */
package com.intellij.docker

import com.intellij.docker.agent.DockerAgentDeploymentConfig
import com.intellij.docker.agent.settings.DockerEnvVarImpl
import com.intellij.docker.agent.settings.DockerLinkImpl
import com.intellij.docker.agent.settings.DockerPortBindingImpl
import com.intellij.docker.agent.settings.DockerVolumeBindingImpl
import com.intellij.docker.deploymentSource.DockerSingletonDeploymentSourceType
import com.intellij.execution.configurations.RuntimeConfigurationException
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.util.UserDataHolderEx
import com.intellij.openapi.util.text.StringUtil
import com.intellij.remoteServer.configuration.RemoteServer
import com.intellij.remoteServer.configuration.deployment.DeploymentConfigurationBase
import com.intellij.remoteServer.configuration.deployment.DeploymentSource
import com.intellij.util.ArrayUtil
import com.intellij.util.xmlb.annotations.AbstractCollection
import com.intellij.util.xmlb.annotations.OptionTag
import com.intellij.util.xmlb.annotations.Transient
import com.intellij.util.xmlb.annotations.XCollection
import com.intellij.util.xmlb.annotations.XMap

import kotlin.jvm.JvmOverloads

class DockerDeploymentConfiguration @JvmOverloads constructor(
  private val myDownOptions: DockerComposeDownOptions = DockerComposeDownOptionsImpl(),
  private val myUpOptions: DockerComposeUpOptions = DockerComposeUpOptionsImpl()
) : DeploymentConfigurationBase<DockerDeploymentConfiguration>(), DockerComposeUpOptions, DockerComposeDownOptions,
    UserDataHolderEx by UserDataHolderBase() {

  var sourceFilePath: String? = null

  var contextFolderPath: String? = null

  var envFilePath: String? = null

  /**
   * Derived state: it is rebuilt from allImageTagsJoined by splitTags each time that property is
   * set, so assigning it directly leaves the two out of step.
   */
  @get:Transient
  var separateImageTags: Array<String> = ArrayUtil.EMPTY_STRING_ARRAY

  var debugPort: Int? = null

  var entrypoint: String? = null

  var command: String? = null

  var isPublishAllPorts: Boolean = false

  /**
   * Stored under the name "commandLineOptions" rather than the property name, so renaming the
   * property does not change the saved form.
   */
  @get:OptionTag("commandLineOptions")
  var runCliOptions: String? = null

  var buildCliOptions: String = ""
    set(value) {field = value}

  var isAttachToContainerNeeded: Boolean = false

  /**
   * Goes through the allImageTagsJoined setter so the single tag is trimmed and separateImageTags
   * is rebuilt with it.
   */
  @Transient
  fun setTheOnlyImageTag(imageTag: String) {
    allImageTagsJoined = imageTag
  }

  /**
   * Persisted as "imageTag"; the setter stores the trimmed text before splitting, so the split
   * list is always built from the trimmed value.
   */
  @get:OptionTag("imageTag")
  var allImageTagsJoined: String = ""
    set(allTagsJoined) {
      field = StringUtil.trim(allTagsJoined)
      separateImageTags = splitTags(field)
    }

  /**
   * The setter trims surrounding whitespace, so " web " is stored as "web".
   */
  var containerName: String? = null
    set(value) {
      field = StringUtil.trim(value)
    }

  /**
   * Each list starts as a new empty ArrayList per instance and is written as a collection of its
   * element beans.
   */
  @get:AbstractCollection
  var portBindings: List<DockerPortBindingImpl> = ArrayList()

  @get:AbstractCollection
  var links: List<DockerLinkImpl> = ArrayList()

  @get:AbstractCollection
  var volumeBindings: List<DockerVolumeBindingImpl> = ArrayList()

  @get:AbstractCollection
  var envVars: List<DockerEnvVarImpl> = ArrayList()

  @get:AbstractCollection
  var buildArgs: List<DockerEnvVarImpl> = ArrayList()

  /**
   * A mutable list, unlike the read-only lists above, so entries can be appended in place.
   */
  @get:XCollection
  var imagesToPullBeforeRun: MutableList<String> = ArrayList()

  var showCommandPreview: Boolean = false

  /**
   * Defaults to MISSING until a stored state or caller chooses another mode.
   */
  var pullImage: DockerAgentDeploymentConfig.PullImage = DockerAgentDeploymentConfig.PullImage.MISSING

  /**
   * Captures the path before super.loadState copies the stored values over this object's fields.
   */
  override fun loadState(state: DockerDeploymentConfiguration) {
    val mayBePresetPath: String? = sourceFilePath
    super.loadState(state)
    // Restores the earlier path only when the loaded state has none; with "a.yml" preset and null
    // loaded, "a.yml" stays, but a loaded "b.yml" wins.
    if (mayBePresetPath != null && sourceFilePath == null) {
      sourceFilePath = mayBePresetPath
    }
  }

  @Throws(RuntimeConfigurationException::class)
  override fun checkConfiguration(server: RemoteServer<*>?, deploymentSource: DeploymentSource?, project: Project?) {
    // Assertions run only when enabled; otherwise a null source fails at the !! below with a
    // NullPointerException.
    assert(deploymentSource != null)
    assert(project != null)

    // Only singleton source types run extra checks; any other source type passes with no
    // validation here.
    if (deploymentSource!!.type is DockerSingletonDeploymentSourceType) {
      (deploymentSource.type as DockerSingletonDeploymentSourceType).checkDeploymentConfiguration(project!!, this)
    }
  }

  /**
   * Returns the result of makeCopy on the down options, the same as makeCopy below; no up options
   * are included.
   */
  fun copyComposeDownOptions(): DockerComposeDownOptions {
    return myDownOptions.makeCopy()
  }

  /**
   * From here on each compose-up property reads and writes myUpOptions, so the value lives in that
   * object and this class keeps no field for it.
   */
  override var isBuildOnly: Boolean
    get() = myUpOptions.isBuildOnly
    set(buildOnly) {
      myUpOptions.isBuildOnly = buildOnly
    }

  override var isKeepExistingContainer: Boolean
    get() = myUpOptions.isKeepExistingContainer
    set(composeKeepContainer) {
      myUpOptions.isKeepExistingContainer = composeKeepContainer
    }


  override var isUpNoDeps: Boolean
    get() = myUpOptions.isUpNoDeps
    set(upNoDeps) {
      myUpOptions.isUpNoDeps = upNoDeps
    }

  override var isUpDetach: Boolean
    get() = myUpOptions.isUpDetach
    set(upDetach) {
      myUpOptions.isUpDetach = upDetach
    }

  override var isUpRemoveOrphans: Boolean
    get() = myUpOptions.isUpRemoveOrphans
    set(upRemoveOrphans) {
      myUpOptions.isUpRemoveOrphans = upRemoveOrphans
    }

  override var isUpNoStart: Boolean
    get() = myUpOptions.isUpNoStart
    set(upNoStart) {
      myUpOptions.isUpNoStart = upNoStart
    }

  override var isUpNoBuild: Boolean
    get() = myUpOptions.isUpNoBuild
    set(upNoBuild) {
      myUpOptions.isUpNoBuild = upNoBuild
    }

  override var isUpForceRecreate: Boolean
    get() = myUpOptions.isUpForceRecreate
    set(upForceRecreate) {
      myUpOptions.isUpForceRecreate = upForceRecreate
    }

  override var isUpAttachDependencies: Boolean
    get() = myUpOptions.isUpAttachDependencies
    set(upAttachDependencies) {
      myUpOptions.isUpAttachDependencies = upAttachDependencies
    }

  override var isUpRenewAnonVolumes: Boolean
    get() = myUpOptions.isUpRenewAnonVolumes
    set(upRenewAnonVolumes) {
      myUpOptions.isUpRenewAnonVolumes = upRenewAnonVolumes
    }

  override var isUpAbortOnContainerExit: Boolean
    get() = myUpOptions.isUpAbortOnContainerExit
    set(abortOnContainerExit) {
      myUpOptions.isUpAbortOnContainerExit = abortOnContainerExit
    }

  override var upExitCodeFromService: String
    get() = myUpOptions.upExitCodeFromService
    set(exitCodeFromService) {
      myUpOptions.upExitCodeFromService = exitCodeFromService
    }

  override var isUpNoRecreate: Boolean
    get() = myUpOptions.isUpNoRecreate
    set(noRecreate) {
      myUpOptions.isUpNoRecreate = noRecreate
    }

  override var isUpAlwaysRecreate: Boolean
    get() = myUpOptions.isUpAlwaysRecreate
    set(alwaysRecreate) {
      myUpOptions.isUpAlwaysRecreate = alwaysRecreate
    }

  /**
   * Kept as text like upExitCodeFromService, so an empty or non-numeric timeout is not rejected
   * here.
   */
  override var upTimeout: String
    get() = myUpOptions.upTimeout
    set(timeout) {
      myUpOptions.upTimeout = timeout
    }

  override var composeProjectName: String
    get() = myUpOptions.composeProjectName
    set(projectName) {
      myUpOptions.composeProjectName = projectName
    }

  /**
   * The serializer annotations sit on these overrides, so the forwarded lists and map are saved as
   * properties of this class.
   */
  @get:AbstractCollection
  override var secondarySourceFiles: List<String>
    get() = myUpOptions.secondarySourceFiles
    set(secondarySourceFiles) {
      myUpOptions.secondarySourceFiles = secondarySourceFiles
    }

  @get:AbstractCollection
  override var services: List<String>
    get() = myUpOptions.services
    set(services) {
      myUpOptions.services = services
    }

  /**
   * Stored as a map from service name to its scale count.
   */
  @get:XMap
  override var upScaledServices: Map<String, Int>
    get() = myUpOptions.upScaledServices
    set(services) {
      myUpOptions.upScaledServices = services
    }

  override var isEnableCompatibilityMode: Boolean
    get() = myUpOptions.isEnableCompatibilityMode
    set(enableCompatibilityMode) {
      myUpOptions.isEnableCompatibilityMode = enableCompatibilityMode
    }

  @get:AbstractCollection
  override var profiles: List<String>
    get() = myUpOptions.profiles
    set(profiles) {
      myUpOptions.profiles = profiles
    }

  /**
   * The compose-down properties forward to myDownOptions in the same way as the up options above.
   */
  override var removeImagesOnComposeDown: DockerComposeRemoveImagesOnDown
    get() = myDownOptions.removeImagesOnComposeDown
    set(removeImagesOnDown) {
      myDownOptions.removeImagesOnComposeDown = removeImagesOnDown
    }

  override var removeOrphansOnComposeDown: Boolean
    get() = myDownOptions.removeOrphansOnComposeDown
    set(removeOrphansOnDown) {
      myDownOptions.removeOrphansOnComposeDown = removeOrphansOnDown
    }

  override var isRemoveVolumesOnComposeDown: Boolean
    get() = myDownOptions.isRemoveVolumesOnComposeDown
    set(removeVolumesOnDown) {
      myDownOptions.isRemoveVolumesOnComposeDown = removeVolumesOnDown
    }

  /**
   * Gives the same result as copyComposeDownOptions, built only from myDownOptions.
   */
  override fun makeCopy(): DockerComposeDownOptions {
    return myDownOptions.makeCopy()
  }
}
