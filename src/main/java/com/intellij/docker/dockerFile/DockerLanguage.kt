/*
 * The Dockerfile language singleton that the file type and element types use.
 */
package com.intellij.docker.dockerFile

import com.intellij.lang.Language

object DockerLanguage : Language("Dockerfile")
