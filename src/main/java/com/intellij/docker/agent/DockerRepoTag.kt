package com.intellij.docker.agent

/**
 * An image reference `[domain/][namespace/]repository[:tag][@digest]`, split into its parts.
 * A first part counts as the domain only when it has a '.' or a ':' or is "localhost", as Docker
 * reads it.
 */
class DockerRepoTag : Cloneable {
  var domain: String? = null
  var namespace: String? = null
  var repository: String = ""
  var tag: String? = null
  var digest: String? = null
  var platform: String? = null

  /**
   * The repository without domain and namespace; it may still hold '/' separated parts.
   */
  val simpleRepositoryName: String
    get() = repository

  val qualifiedRepository: String
    get() = listOfNotNull(domain?.takeIf { it.isNotEmpty() }, namespace?.takeIf { it.isNotEmpty() }, repository).joinToString("/")

  val tagNotNull: String
    get() = tag ?: DEFAULT_TAG

  /**
   * The reference with its tag, "latest" when none was given; a digest alone stands without a tag.
   */
  val fullyQualifiedReference: String
    get() = buildString {
      append(qualifiedRepository)
      if (tag != null || digest == null) append(":").append(tagNotNull)
      digest?.let { append("@").append(it) }
    }

  val isValidReferenceFormat: Boolean
    get() = domain.let { it == null || DOMAIN_REGEXP.matches(it) } &&
            namespace.let { it == null || PATH_COMPONENT_REGEXP.matches(it) } &&
            repository.split("/").all { PATH_COMPONENT_REGEXP.matches(it) } &&
            tag.let { it == null || TAG_REGEXP.matches(it) } &&
            digest.let { it == null || DIGEST_REGEXP.matches(it) }

  fun hasCustomTag(): Boolean = tag != null

  /**
   * Whether an image of this reference would be kept in the registry at [address] under [username].
   * Docker Hub is the registry of references without a domain.
   */
  fun isOwnedBy(address: String?, username: String?): Boolean {
    val registryDomain = address?.substringAfter("://")?.trimEnd('/')?.takeIf { it.isNotEmpty() }
    val sameDomain = if (isDockerHub(domain)) isDockerHub(registryDomain) else domain.equals(registryDomain, ignoreCase = true)
    return sameDomain && (username.isNullOrEmpty() || namespace == username)
  }

  /**
   * Compares with the repo tags a daemon reports, which omit the Docker Hub domain and its
   * "library" namespace, e.g. "nginx" matches "nginx:latest" and "docker.io/library/nginx:latest".
   */
  fun matchesOneOfRepoTags(repoTags: Array<String>?): Boolean {
    val reference = normalizedReference()
    return repoTags?.any { fromString(it).normalizedReference() == reference } == true
  }

  fun toAgentRepositoryConfig(): DockerAgentRepositoryConfig {
    val repoTag = clone()
    return object : DockerAgentRepositoryConfig {
      override val authConfig: DockerAuthConfig? get() = null
      override val qualifiedRepository: String get() = repoTag.qualifiedRepository
      override val tag: String get() = repoTag.tagNotNull
      override val platform: String? get() = repoTag.platform
      override val digest: String? get() = repoTag.digest
    }
  }

  public override fun clone(): DockerRepoTag = super.clone() as DockerRepoTag

  override fun toString(): String = fullyQualifiedReference

  private fun normalizedReference(): String {
    val normalized = clone()
    if (isDockerHub(domain)) {
      normalized.domain = null
      if (namespace == LIBRARY_NAMESPACE) normalized.namespace = null
    }
    return normalized.fullyQualifiedReference
  }

  companion object {
    private const val DEFAULT_TAG = "latest"
    private const val LIBRARY_NAMESPACE = "library"
    private val DOCKER_HUB_DOMAINS = setOf("docker.io", "index.docker.io", "registry-1.docker.io", "registry.hub.docker.com")

    private val DOMAIN_REGEXP = Regex("(?:[a-zA-Z0-9]|[a-zA-Z0-9][a-zA-Z0-9-]*[a-zA-Z0-9])(?:\\.(?:[a-zA-Z0-9]|[a-zA-Z0-9][a-zA-Z0-9-]*[a-zA-Z0-9]))*(?::[0-9]+)?")
    private val PATH_COMPONENT_REGEXP = Regex("[a-z0-9]+(?:(?:[._]|__|-+)[a-z0-9]+)*")
    private val TAG_REGEXP = Regex("[\\w][\\w.-]{0,127}")
    private val DIGEST_REGEXP = Regex("[A-Za-z][A-Za-z0-9]*(?:[-_+.][A-Za-z][A-Za-z0-9]*)*:[0-9a-fA-F]{32,}")

    private fun isDockerHub(domain: String?): Boolean = domain == null || domain.lowercase() in DOCKER_HUB_DOMAINS

    @JvmStatic
    fun fromString(reference: String): DockerRepoTag {
      val result = DockerRepoTag()
      var rest = reference.trim()
      val at = rest.indexOf('@')
      if (at >= 0) {
        result.digest = rest.substring(at + 1)
        rest = rest.substring(0, at)
      }
      // A colon after the last '/' starts the tag; one before it belongs to a "host:port" domain.
      val colon = rest.lastIndexOf(':')
      if (colon > rest.lastIndexOf('/')) {
        result.tag = rest.substring(colon + 1)
        rest = rest.substring(0, colon)
      }
      val parts = rest.split('/').toMutableList()
      if (parts.size > 1 && (parts[0].contains('.') || parts[0].contains(':') || parts[0] == "localhost")) {
        result.domain = parts.removeAt(0)
      }
      if (parts.size > 1) {
        result.namespace = parts.removeAt(0)
      }
      result.repository = parts.joinToString("/")
      return result
    }
  }
}
