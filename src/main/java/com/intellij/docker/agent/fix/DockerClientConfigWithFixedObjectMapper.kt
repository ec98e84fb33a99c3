package com.intellij.docker.agent.fix

import com.fasterxml.jackson.databind.ObjectMapper
import com.github.dockerjava.api.model.Binds
import com.github.dockerjava.core.DockerClientConfig

/**
 * The delegate's configuration with an object mapper that reads volumes with [withFixedVolumeDeserialization] and
 * binds with [FixedBinds].
 */
class DockerClientConfigWithFixedObjectMapper(private val delegate: DockerClientConfig) : DockerClientConfig by delegate {
  private val fixedObjectMapper: ObjectMapper by lazy {
    delegate.objectMapper.apply {
      withFixedVolumeDeserialization()
      // A mix-in, because the deserializer named on Binds itself takes precedence over one registered in a module.
      addMixIn(Binds::class.java, FixedBinds::class.java)
    }
  }

  override fun getObjectMapper(): ObjectMapper = fixedObjectMapper
}
