/*
 * Publishes a reset event for the main Docker contributor on the project's service event topic.
 * Listeners can then rebuild that contributor's part of the Services view after a filter change.
 */
package com.intellij.docker.action

import com.intellij.docker.view.DockerMainServiceViewContributor
import com.intellij.execution.services.ServiceEventListener
import com.intellij.openapi.project.Project

internal fun resetDockerServiceViewContributor(project: Project) {
  project.messageBus
    .syncPublisher(ServiceEventListener.TOPIC)
    .handle(
      ServiceEventListener.ServiceEvent.createResetEvent(
        DockerMainServiceViewContributor::class.java)
    )
}
