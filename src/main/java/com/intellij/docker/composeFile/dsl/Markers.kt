package com.intellij.docker.composeFile.dsl

/**
 * Meta classes that mark the compose keys given run line markers.
 */
object Markers {
  /** The top-level "services" mapping. */
  class TopLevelServicesGroup : YamlModelBuilder.MetaClass("services")

  /** One service under "services". */
  class SingleComposeService : YamlModelBuilder.MetaClass("service")
}
