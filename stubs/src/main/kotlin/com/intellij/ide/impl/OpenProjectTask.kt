// Stand-in for the IDE platform's OpenProjectTask: options for opening a project (the stand-in only keeps them).
package com.intellij.ide.impl

data class OpenProjectTask(
  val forceOpenInNewFrame: Boolean = false,
  val isNewProject: Boolean = false,
  val runConfigurators: Boolean = false,
  val refreshVfsNeeded: Boolean = false,
) {
  fun asNewProject(): OpenProjectTask = copy(isNewProject = true)

  fun withForceOpenInNewFrame(forceOpenInNewFrame: Boolean): OpenProjectTask = copy(forceOpenInNewFrame = forceOpenInNewFrame)
}

/** Builds an [OpenProjectTask] by setting its options. */
class OpenProjectTaskBuilder {
  var forceOpenInNewFrame: Boolean = false
  var isNewProject: Boolean = false
  var runConfigurators: Boolean = false
  var refreshVfsNeeded: Boolean = false
}

fun OpenProjectTask(buildAction: OpenProjectTaskBuilder.() -> Unit): OpenProjectTask {
  val builder = OpenProjectTaskBuilder().apply(buildAction)
  return OpenProjectTask(builder.forceOpenInNewFrame, builder.isNewProject, builder.runConfigurators, builder.refreshVfsNeeded)
}
