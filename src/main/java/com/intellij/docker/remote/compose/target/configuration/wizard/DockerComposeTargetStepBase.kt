/*
 * Base of the Compose wizard steps; it passes "Docker Compose" and the shared model to
 * DockerTargetStepBase.
 */
package com.intellij.docker.remote.compose.target.configuration.wizard

import com.intellij.docker.remote.run.target.configuration.wizard.DockerTargetStepBase

abstract class DockerComposeTargetStepBase(model: DockerComposeTargetWizardModel)
  : DockerTargetStepBase<DockerComposeTargetWizardModel>("Docker Compose", model)
