/*
 * Bridges the GPU option handler to docker-java by copying each parsed request, field for field,
 * into a DeviceRequest on the host config.
 */
package com.intellij.docker.agent.cli.model

import com.github.dockerjava.api.command.CreateContainerCmd
import com.github.dockerjava.api.model.DeviceRequest
import com.intellij.docker.agent.cli.model.DockerRunCliParserBase.GpuDeviceRequestHandler
import com.intellij.docker.agent.settings.DockerDeviceRequest
import org.apache.commons.cli.Option

/**
 * Converts the parsed request to a docker-java DeviceRequest, replacing the device requests on the
 * host config.
 */
internal class DockerRunCliParserGpusClosure(option: Option) : GpuDeviceRequestHandler<CreateContainerCmd>(option) {
  override fun handleDeviceRequest(request: DockerDeviceRequest) {
    val apiRequest = DeviceRequest()
      .withDriver(request.driver)
      .withCount(request.count)
      .withDeviceIds(request.deviceIds)
      .withCapabilities(request.capabilities)
      .withOptions(request.options)
    // The list holds only this request, so if the handler reports more than one request, only the
    // last one stays on the host config.
    DockerRunCliParser.findOrCreateHostConfig(cmd).withDeviceRequests(listOf(apiRequest))
  }
}
