/*
 * Holds the options of a compose up run as mutable properties, most of them boolean flags; the
 * string, list and map properties carry values such as the project name, timeout, scaled services,
 * profiles, extra source files and services.
 */
package com.intellij.docker

/**
 * The `docker compose up` settings of a compose deployment.
 */
interface DockerComposeUpOptions {
  var isBuildOnly: Boolean
  var isKeepExistingContainer: Boolean
  var isUpNoDeps: Boolean
  var isUpDetach: Boolean
  var isUpRemoveOrphans: Boolean
  var isUpNoStart: Boolean
  var isUpNoBuild: Boolean
  var isUpForceRecreate: Boolean
  var isUpAttachDependencies: Boolean
  var isUpRenewAnonVolumes: Boolean
  var isUpAbortOnContainerExit: Boolean
  var upExitCodeFromService: String
  var composeProjectName: String
  var isUpNoRecreate: Boolean
  var isUpAlwaysRecreate: Boolean
  var upTimeout: String
  var upScaledServices: Map<String, Int>
  var isEnableCompatibilityMode: Boolean
  var profiles: List<String>
  var secondarySourceFiles: List<String>
  var services: List<String>
}
