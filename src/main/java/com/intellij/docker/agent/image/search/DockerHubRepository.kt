package com.intellij.docker.agent.image.search

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.fasterxml.jackson.databind.deser.std.StringDeserializer
import com.intellij.docker.agent.util.nullize

@JsonIgnoreProperties(ignoreUnknown = true)
class DockerHubRepository {
  @JsonProperty("user")
  var user: String? = null

  @JsonProperty("name")
  var name: String? = null

  @JsonProperty("namespace")
  var namespace: String? = null

  @JsonProperty("repository_type")
  var repository_type: String? = null

  @JsonProperty("status")
  var status: Int = 0

  /**
   * The description is read as a plain string and handed to nullize before it is stored.
   */
  @JsonDeserialize(using = EmptyStringToNullDeserializer::class)
  @JsonProperty("description")
  var description: String? = null

  @JsonProperty("is_private")
  var is_private: Boolean = false

  @JsonProperty("is_automated")
  var is_automated: Boolean = false

  @JsonProperty("can_edit")
  var can_edit: Boolean = false

  @JsonProperty("star_count")
  var star_count: Int = 0

  @JsonProperty("pull_count")
  var pull_count: Long = 0

  @JsonProperty("last_updated")
  var last_updated: String? = null

  @JsonProperty("is_migrated")
  var is_migrated: Boolean = false

  /**
   * Example: namespace "library" with name "ubuntu" gives "ubuntu", while namespace "bitnami" with
   * name "redis" gives "bitnami/redis"; a null name in the default namespace falls back to the
   * empty string.
   */
  fun toDockerSearchResult(): DockerSearch.LookupElement {
    val simplifiedName = if (isDefaultNamespace()) name else {
      "$namespace/$name"
    }
    return DockerSearch.LookupElement(simplifiedName ?: "", description, DockerSearch.LookupElement.Kind.IMAGE)
  }

  /**
   * True for a null namespace, an empty one or exactly "library"; any other value keeps the
   * namespace prefix in the lookup name.
   */
  internal fun isDefaultNamespace() = namespace.isNullOrEmpty() || namespace == "library"

  /**
   * Jackson target for one page of a listing; results stays null when the key is missing, so
   * readers must check it before iterating.
   */
  @JsonIgnoreProperties(ignoreUnknown = true)
  class SinglePage {
    @JsonProperty("count")
    var count: Int = 0

    @JsonProperty("next")
    var next: String? = null

    @JsonProperty("previous")
    var previous: String? = null

    @JsonProperty("results")
    var results: List<DockerHubRepository>? = null
  }

  private class EmptyStringToNullDeserializer : JsonDeserializer<String?>() {
    override fun deserialize(p: JsonParser, ctxt: DeserializationContext): String? {
      return StringDeserializer.instance.deserialize(p, ctxt).nullize()
    }
  }
}
