/*
 * Pairs each option with a two-way conversion between the text users see and the text that is
 * persisted. AS_IS returns the value unchanged in both directions, while TRANSFORM_VOLUME_OPTION
 * delegates to the volume-option collapse and expand string extensions, with the project as
 * context.
 */
package com.intellij.docker.remote.run.target.configuration

import com.intellij.openapi.project.Project

enum class ValueTransformation {
  AS_IS {
    override fun collapse(value: String, project: Project): String {
      return value
    }

    override fun expand(value: String, project: Project): String {
      return value
    }
  },
  TRANSFORM_VOLUME_OPTION {
    override fun collapse(value: String, project: Project): String {
      return value.collapseVolumeOptionValue(project)
    }

    override fun expand(value: String, project: Project): String {
      return value.expandVolumeOptionValue(project)
    }
  };

  /**
   * Replaces a user-visible value with persisted representation.
   */
  abstract fun collapse(value: String, project: Project): String

  /**
   * Replaces a persisted value with a user-visible representation.
   */
  abstract fun expand(value: String, project: Project): String
}
