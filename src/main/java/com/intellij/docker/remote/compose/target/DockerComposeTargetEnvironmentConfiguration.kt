/*
 * Holds a Docker Compose run target's settings in one MyState, which the IDE persists through
 * getState and loadState. Accessors translate between runtime values and state: the server is
 * stored by name and looked up on each read, and lists and maps are stored as mutable copies. The
 * property-reference classes in this package read and write through these accessors.
 */
package com.intellij.docker.remote.compose.target

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerCloudType
import com.intellij.docker.remote.run.target.configuration.DockerTargetEnvironmentConfiguration
import com.intellij.execution.configuration.EnvironmentVariablesData
import com.intellij.execution.target.TargetEnvironmentConfiguration
import com.intellij.execution.target.TargetPlatform
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.util.NlsSafe
import com.intellij.remoteServer.configuration.RemoteServer
import com.intellij.remoteServer.configuration.RemoteServersManager
import com.intellij.util.xmlb.Accessor
import com.intellij.util.xmlb.annotations.OptionTag
import com.intellij.util.xmlb.annotations.Transient

class DockerComposeTargetEnvironmentConfiguration : TargetEnvironmentConfiguration, PersistentStateComponent<DockerComposeTargetEnvironmentConfiguration.MyState> {
  /**
   * The only backing state; loadState overwrites it in place instead of replacing the object.
   */
  private val values = MyState()

  constructor() : super(DockerComposeTargetType.TYPE_ID) {
  }

  var dockerServer: RemoteServer<DockerCloudConfiguration>?
    get() = values.dockerServerName?.let { RemoteServersManager.getInstance().findByName(it, DockerCloudType.getInstance()) } ?: DockerTargetEnvironmentConfiguration.anyDockerServer()
    set(server) {
      values.dockerServerName = server?.name
    }

  var configurationFiles: List<String>
    get() = values.configurationFiles
    set(value) {
      // Copying keeps later changes to the caller's list out of the state.
      values.configurationFiles = value.toMutableList()
    }

  var serviceName: String?
    get() = values.serviceName
    set(value) {
      values.serviceName = value
    }

  var projectName: String?
    get() = values.projectName
    set(value) {
      values.projectName = value
    }

  var envsData: EnvironmentVariablesData
    get() = EnvironmentVariablesData.create(values.envs, values.passParentEnvs)
    set(value) {
      // Only envs is written; passParentEnvs keeps its stored value.
      values.envs = value.envs.toMutableMap()
    }

  override var projectRootOnTarget: String
    get() = values.projectRootOnTarget
    set(value) {
      values.projectRootOnTarget = value
    }

  /**
   * Returns a separate MyState filled by copyFrom, not values itself.
   */
  override fun getState() = with(MyState()) { copyFrom(this@DockerComposeTargetEnvironmentConfiguration.values); this }

  override fun loadState(state: MyState) {
    values.copyFrom(state)
  }

  internal fun resetDisplayName() {
    val serviceName = serviceName
    // Example: "web" sets displayName to "web", while null or "  " leaves displayName unchanged.
    if (!serviceName.isNullOrBlank()) {
      displayName = serviceName
    }
  }

  class MyState : DockerTargetEnvironmentConfiguration.MyStateBase() {
    var dockerServerName: String? by string()

    /**
     * Defaults to /app when nothing is stored.
     */
    var projectRootOnTarget: String by notNullString("/app")

    var configurationFiles: MutableList<String> by list()

    var serviceName: String? by string()

    var projectName: String? by string()

    var envs: MutableMap<String, String> by linkedMap()

    /**
     * Defaults to true when nothing is stored.
     */
    var passParentEnvs: Boolean by property(true)

    @get:OptionTag(TARGET_PLATFORM_OPTION_NAME)
    var _targetPlatformState: DockerTargetEnvironmentConfiguration.TargetPlatformState by property(DockerTargetEnvironmentConfiguration.TargetPlatformState())

    var targetPlatform: TargetPlatform
      /**
       * Transient, so it is not serialized; the platform is persisted as _targetPlatformState
       * under the option name targetPlatform, and each read converts it back.
       */
      @Transient
      get() = this._targetPlatformState.toTargetPlatform()
      set(value) {
        this._targetPlatformState = DockerTargetEnvironmentConfiguration.TargetPlatformState.fromTargetPlatform(value)
      }

    override fun accepts(accessor: Accessor, bean: Any): Boolean {
      // Any accessor of type TargetPlatformState is accepted for serialization; the base class
      // decides all other accessors.
      if (accessor.genericType == DockerTargetEnvironmentConfiguration.TargetPlatformState::class.java) {
        return true
      }
      return super.accepts(accessor, bean)
    }

    companion object {
      const val TARGET_PLATFORM_OPTION_NAME: @NlsSafe String = "targetPlatform"
    }
  }

  companion object {
    private const val DEFAULT_APP_DIR: @NlsSafe String = "/opt/project"
  }
}
