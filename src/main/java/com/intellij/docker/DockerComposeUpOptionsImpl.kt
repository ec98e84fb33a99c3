/*
 * Holds the settings for a compose up run in one data class that implements
 * DockerComposeUpOptions, so callers read and change each value through that interface. Every
 * property has a default, so the no-argument constructor gives a complete instance.
 */
package com.intellij.docker

/**
 * Being a data class, equals, hashCode, toString and copy cover all 21 constructor properties, and
 * copy is shallow, so a copy shares the same map and list objects as its source. Only isUpDetach
 * defaults to true. The collection defaults are a LinkedHashMap, which keeps insertion order, and
 * mutable lists, exposed only through read-only Map and List types.
 */
data class DockerComposeUpOptionsImpl(override var isBuildOnly: Boolean = false,
                                                 override var isKeepExistingContainer: Boolean = false,
                                                 override var isUpNoDeps: Boolean = false,
                                                 override var isUpDetach: Boolean = true,
                                                 override var isUpRemoveOrphans: Boolean = false,
                                                 override var isUpNoStart: Boolean = false,
                                                 override var isUpNoBuild: Boolean = false,
                                                 override var isUpForceRecreate: Boolean = false,
                                                 override var isUpAttachDependencies: Boolean = false,
                                                 override var isUpRenewAnonVolumes: Boolean = false,
                                                 override var isUpAbortOnContainerExit: Boolean = false,
                                                 override var upExitCodeFromService: String = "",
                                                 override var composeProjectName: String = "",
                                                 override var isUpNoRecreate: Boolean = false,
                                                 override var isUpAlwaysRecreate: Boolean = false,
                                                 override var upTimeout: String = "",
                                                 override var upScaledServices: Map<String, Int> = linkedMapOf(),
                                                 override var isEnableCompatibilityMode: Boolean = false,
                                                 override var profiles: List<String> = mutableListOf(),
                                                 override var secondarySourceFiles: List<String> = mutableListOf(),
                                                 override var services: List<String> = mutableListOf()) : DockerComposeUpOptions
