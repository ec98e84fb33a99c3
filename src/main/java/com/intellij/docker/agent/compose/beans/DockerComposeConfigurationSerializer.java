package com.intellij.docker.agent.compose.beans;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.fasterxml.jackson.dataformat.yaml.YAMLGenerator;
import com.fasterxml.jackson.module.kotlin.KotlinModule;

import java.io.IOException;
import java.io.Writer;

import org.jetbrains.annotations.NotNull;

/**
 * Service for serializing Docker Compose configurations to YAML.
 */
public final class DockerComposeConfigurationSerializer {
  /**
   * Serializes the specified Docker Compose configuration to the stream.
   *
   * @param output The output stream to write to
   * @param dockerComposeConfiguration The Docker Compose configuration
   */
  public void serialize(
    @NotNull Writer output,
    @NotNull DockerComposeConfiguration dockerComposeConfiguration
  ) throws IOException {
    // A fresh mapper is built on every call. With Jackson's default AUTO_CLOSE_TARGET, writeValue
    // also closes the given writer.
    ObjectMapper objectMapper = createObjectMapper();
    objectMapper.writeValue(output, dockerComposeConfiguration);
  }

  private static @NotNull ObjectMapper createObjectMapper() {
    // Without this, the output would start with a "---" line. Disabled, it begins directly with
    // the top-level mapping.
    YAMLFactory yamlFactory = new YAMLFactory().configure(YAMLGenerator.Feature.WRITE_DOC_START_MARKER, false);
    // The Kotlin module lets Jackson handle configuration beans declared in Kotlin.
    ObjectMapper objectMapper = new ObjectMapper(yamlFactory)
      .registerModule(new KotlinModule.Builder().build());
    return objectMapper;
  }

  /**
   * @return A new serializer
   */
  public static @NotNull DockerComposeConfigurationSerializer newInstance() {
    return new DockerComposeConfigurationSerializer();
  }
}
