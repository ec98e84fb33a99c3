/*
 * Holds the persisted settings of a Docker run target: the server, whether to build an image or
 * pull a tag, and the container run options. The configuration keeps one live MyState in values,
 * and its properties read and write through it. getState hands out a copy and loadState copies
 * into values, both through MyStateBase.copyFrom, which walks the delegated properties
 * reflectively. The target platform is stored as a Platform name and rebuilt into a TargetPlatform
 * on each read.
 */
package com.intellij.docker.remote.run.target.configuration

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerCloudType
import com.intellij.execution.Platform
import com.intellij.execution.target.TargetEnvironmentConfiguration
import com.intellij.execution.target.TargetPlatform
import com.intellij.openapi.components.BaseState
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.remoteServer.configuration.RemoteServer
import com.intellij.remoteServer.configuration.RemoteServersManager
import com.intellij.util.xmlb.Accessor
import com.intellij.util.xmlb.annotations.OptionTag
import com.intellij.util.xmlb.annotations.Transient
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KMutableProperty1
import kotlin.reflect.full.memberProperties
import kotlin.reflect.jvm.isAccessible

/**
 * Default for ContainerConfig.runCliOptions when no value has been stored.
 */
private val DEFAULT_DOCKER_RUN_CLI_OPTIONS = "--entrypoint= --rm"

/**
 * A Docker run target: the server, the image (built from a Dockerfile or pulled) and the options of the containers run from
 * it. The configuration is its own persisted state.
 */
class DockerTargetEnvironmentConfiguration : TargetEnvironmentConfiguration(DockerTargetType.TYPE_ID),
                                             PersistentStateComponent<DockerTargetEnvironmentConfiguration.MyState> {
  /**
   * The single live state. It is never replaced, so references to it stay valid across loadState.
   */
  val values = MyState()

  /** A stored server name that no longer resolves falls back to any Docker server. */
  var dockerServer: RemoteServer<DockerCloudConfiguration>?
    get() = values.dockerServerName?.let { RemoteServersManager.getInstance().findByName(it, DockerCloudType.getInstance()) } ?: anyDockerServer()
    set(server) {
      // Only the name is stored, so setting null clears it and later reads fall back to
      // anyDockerServer.
      values.dockerServerName = server?.name
    }

  override var projectRootOnTarget: String
    get() = values.projectRootOnTarget
    set(value) {
      values.projectRootOnTarget = value
    }

  /**
   * Returns a separate MyState, so changes to the returned object do not reach values.
   */
  override fun getState(): MyState = MyState().also { it.copyFrom(values) }

  override fun loadState(state: MyState) {
    // Copies into the existing values instead of keeping the passed state object.
    values.copyFrom(state)
  }

  /**
   * Settings beans of the Docker targets; [copyFrom] copies every delegated property, making fresh copies of nested beans,
   * lists and maps.
   */
  abstract class MyStateBase : BaseState() {
    /**
     * A non-null String property that starts at defaultValue.
     */
    protected fun notNullString(defaultValue: String): ReadWriteProperty<BaseState, String> = property(defaultValue)

    protected fun <K, V> linkedMap(): ReadWriteProperty<BaseState, MutableMap<K, V>> = map()

    /**
     * other must be of the same runtime class as this, because each property of this class is read
     * from other.
     */
    fun copyFrom(other: MyStateBase) {
      @Suppress("UNCHECKED_CAST")
      for (prop in this::class.memberProperties) {
        if (prop !is KMutableProperty1<*, *>) continue
        // Needed so getDelegate can reach the private delegate of the property.
        prop.isAccessible = true
        // Skips properties without a delegate, such as the computed targetPlatform, so only stored
        // fields are copied.
        if ((prop as KMutableProperty1<Any, Any?>).getDelegate(this) == null) continue
        val value = prop.get(other)
        prop.set(this, when (value) {
          is MyStateBase -> value::class.java.getDeclaredConstructor().newInstance().also { it.copyFrom(value) }
          is List<*> -> ArrayList(value)
          is Map<*, *> -> LinkedHashMap(value)
          else -> value
        })
      }
    }
  }

  /** The platform of the target as stored: the name of a [Platform] constant. */
  data class TargetPlatformState(var platform: String = Platform.UNIX.name) {
    /**
     * Platform.valueOf throws IllegalArgumentException when the stored name matches no constant.
     */
    fun toTargetPlatform(): TargetPlatform = TargetPlatform(Platform.valueOf(platform))

    companion object {
      @JvmStatic
      fun fromTargetPlatform(targetPlatform: TargetPlatform): TargetPlatformState = TargetPlatformState(targetPlatform.platform.name)
    }
  }

  class BuildImageConfig : MyStateBase() {
    var dockerFile: String? by string()

    var contextFolder: String? by string()

    var builtImageTag: String? by string()

    var buildCliOptions: String? by string()

    var buildArgs: String? by string()

    /**
     * Defaults to false.
     */
    var rebuildEveryTime: Boolean by property(false)
  }

  class PullImageConfig : MyStateBase() {
    var tagToPull: String? by string()
  }

  class ContainerConfig : MyStateBase() {
    var runCliOptions: String by notNullString(DEFAULT_DOCKER_RUN_CLI_OPTIONS)
  }

  class MyState : MyStateBase() {
    var dockerServerName: String? by string()

    /** True builds the image from a Dockerfile, false pulls [pullImageConfig]'s tag. */
    var buildNotPull: Boolean by property(true)

    /**
     * Nested beans start as fresh defaults, so they are never null.
     */
    var buildImageConfig: BuildImageConfig by property(BuildImageConfig())

    var pullImageConfig: PullImageConfig by property(PullImageConfig())

    var containerConfig: ContainerConfig by property(ContainerConfig())

    /**
     * Defaults to "/opt/project" on the target.
     */
    var projectRootOnTarget: String by notNullString("/opt/project")

    @get:OptionTag(TARGET_PLATFORM_OPTION_NAME)
    var _targetPlatformState: TargetPlatformState by property(TargetPlatformState())

    var targetPlatform: TargetPlatform
      @Transient
      get() = this._targetPlatformState.toTargetPlatform()
      set(value) {
        // Each assignment replaces the stored state object instead of mutating the old one.
        this._targetPlatformState = TargetPlatformState.fromTargetPlatform(value)
      }

    override fun accepts(accessor: Accessor, bean: Any): Boolean {
      // Accessors typed TargetPlatformState are always accepted. Every other accessor is left to
      // the base class rule.
      if (accessor.genericType == TargetPlatformState::class.java) {
        return true
      }
      return super.accepts(accessor, bean)
    }

    companion object {
      const val TARGET_PLATFORM_OPTION_NAME: String = "targetPlatform"
    }
  }

  companion object {
    /** The first Docker server, or null when none is configured. */
    @JvmStatic
    fun anyDockerServer(): RemoteServer<DockerCloudConfiguration>? =
      RemoteServersManager.getInstance().getServers(DockerCloudType.getInstance()).firstOrNull()
  }
}
