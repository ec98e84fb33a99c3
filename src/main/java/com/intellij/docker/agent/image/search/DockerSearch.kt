/*
 * Offers Docker image completion suggestions from bundled lists of library repositories, Docker
 * Hub search and the registry's tag listing. searchForCompletions looks at the typed prefix and
 * routes it to one of four lookups: bundled library images, tags of an image, repositories in a
 * namespace, or a v1 text search. All requests share one HttpRequestExecutor, and tag listing
 * first obtains an OAuth bearer token for the image. Each response is reduced to a list of
 * LookupElement values, and a null result list becomes empty.
 */
package com.intellij.docker.agent.image.search

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.intellij.docker.agent.util.addQueryParameter
import com.intellij.docker.agent.util.httpGet
import com.intellij.docker.agent.util.HttpRequestExecutor
import com.intellij.docker.agent.util.mapJsonTo
import java.io.IOException
import java.net.URI
import java.net.URISyntaxException
import org.jetbrains.annotations.TestOnly
import org.jetbrains.annotations.VisibleForTesting
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class DockerSearch {
  companion object {
    private val LOG: Logger = LoggerFactory.getLogger(DockerSearch::class.java)

    private const val LIBRARY = "library/"
  }

  /**
   * Shared by every request here and by the lazily created OAuth helper.
   */
  private val client: HttpRequestExecutor = HttpRequestExecutor()

  private val oauth: DockerOauthHelper by lazy {
    DockerOauthHelper(client = client)
  }

  /**
   * Built once on first access, concatenating both bundled pages in order.
   */
  private val libraryImages: List<DockerHubRepository> by lazy {
    buildList {
      val resNames = listOf(
        "/hub/docker-hub-library.page1.json",
        "/hub/docker-hub-library.page2.json"
      )
      resNames.forEach { resName ->
        try {
          // A missing resource makes getResource return null, so that page adds nothing and logs
          // nothing.
          DockerSearch::class.java.getResource(resName)?.readText()?.mapJsonTo(DockerSearchLibraryImagesDelegateLambdaLambdaInlinedMapJsonToClosure2x1x1())
        }
        catch(ioe: IOException) {
          // Logs the failure and yields null, so the page is skipped rather than aborting the
          // whole list.
          null.apply {
            LOG.error("Can't read bundled resource: $resName", ioe)
          }
        }.let { addAll(it?.results.orEmpty()) }
      }
    }
  }

  @get:TestOnly
  val _libraryImages: List<DockerHubRepository>
    get() = libraryImages

  suspend fun searchForCompletions(
    prefix: String,
  ): List<LookupElement> {
    // The colon is checked before the slash, so "bitnami/nginx:1" lists tags of "bitnami/nginx",
    // while "bitnami/ng" lists repositories of "bitnami".
    return when {
      // Seed with official repositories
      prefix.isEmpty() -> {
        listLibraryImages()
      }
      // A colon separates the image from its tag
      prefix.contains(":") -> {
        listImageTags(prefix.substringBeforeLast(":"))
      }
      // If there is a slash, list the repositories under the corresponding account instead
      prefix.contains("/") -> {
        listRepositoriesInNamespace(prefix.substringBeforeLast("/"))
      }
      else -> {
        listImagesV1(prefix)
      }
    }
  }

  @VisibleForTesting
  suspend fun listImageTags(image: String): List<LookupElement> {
    if (image.isEmpty()) return emptyList()
    // Rejects references that still hold a tag, digest or '$', such as "a:b" left over from the
    // prefix "a:b:c".
    if (Regex("[:@$]").containsMatchIn(image)) return emptyList()

    // An unqualified name such as "nginx" becomes "library/nginx".
    val imageFqn = if (image.contains("/")) image else (LIBRARY + image)

    val token = oauth.obtainToken(imageFqn).token

    return listImageTags(imageFqn, token)
  }

  @VisibleForTesting
  suspend fun listImagesV1(prefix: String?): List<LookupElement> {
    if (prefix.isNullOrEmpty()) {
      return listLibraryImages()
    }
    // Single-character queries are matched against the bundled library images only
    if (prefix.length < 2) {
      // Matches anywhere in lookupText, so "x" keeps every library image containing an x.
      return listLibraryImages().filter { libraryImage -> prefix in libraryImage.lookupText }
    }

    val url = URI("https://registry.hub.docker.com/v1/search")
      .addQueryParameter("q", prefix)
      // Limit the number of results per page
      .addQueryParameter("n", "100")

    // A response with no results list yields an empty list.
    return client.httpGet(url)
      .mapJsonTo(DockerSearchListImagesV1InlinedMapJsonToClosure())
      .results
      ?.map(SearchResultV1::toDockerSearchResult)
      .orEmpty()
  }

  @VisibleForTesting
  fun isOfficialLibraryImage(tag: String): Boolean {
    if (tag.contains("/")) return false
    // An exact name match is required, so "ngin" is not treated as official.
    return libraryImages.any { it.isDefaultNamespace() && it.name == tag }
  }

  @VisibleForTesting
  suspend fun listRepositoriesInNamespace(account: String): List<LookupElement> {
    if (account.isEmpty()) return emptyList()
    // "bitnami/" becomes "bitnami"; any remaining slash, as in "a/b", is rejected below.
    val namespace = account.removeSuffix("/")
    if (namespace.contains('/') || namespace.contains('$')) {
      // don't accept invalid namespaces
      return emptyList()
    }

    val uri = try {
      URI("https://hub.docker.com/v2/repositories/${namespace}")
        .addQueryParameter("page_size", "200")
    }
    catch (_: URISyntaxException) {
      // The namespace may still not form a valid URI
      return emptyList()
    }

    return client.httpGet(uri)
      .mapJsonTo(DockerSearchListRepositoriesInNamespaceInlinedMapJsonToClosure())
      .results
      ?.map(DockerHubRepository::toDockerSearchResult)
      .orEmpty()
  }

  private suspend fun listImageTags(imageFqn: String, oauthToken: String): List<LookupElement> {
    // The registry path embeds the image name, so an invalid name yields no tags instead of an
    // exception.
    val uri = try {
      URI("https://registry-1.docker.io/v2/${imageFqn}/tags/list")
    }
    catch (_: URISyntaxException) {
      return emptyList()
    }
    return uri
      .let { uri ->
        val headers = buildMap {
          put("Accept", "application/json")
          // The token from obtainToken is sent with the tag request.
          put("Authorization", "Bearer ${oauthToken}")
        }
        client.httpGet(uri, headers)
      }
      .mapJsonTo(DockerSearchListImageTagsInlinedMapJsonToClosure()).tags
      ?.map { tag ->
        LookupElement(imageFqn.removePrefix("library/") + ":$tag", null, LookupElement.Kind.TAG)
      }.orEmpty()
  }

  data class LookupElement(
    val lookupText: String,
    val description: String?,
    val kind: Kind,
  ) {
    enum class Kind {
      NAMESPACE,
      IMAGE,
      TAG
    }

    companion object {
      const val DEFAULT_NAMESPACE = "library"
    }
  }

  /**
   * Maps the cached list again on every call.
   */
  private fun listLibraryImages(): List<LookupElement> = libraryImages.map(DockerHubRepository::toDockerSearchResult)

  @JsonIgnoreProperties(ignoreUnknown = true)
  internal class TagListV2 {
    @JsonProperty("name")
    var name: String? = null

    @JsonProperty("tags")
    var tags: List<String>? = null
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  internal class SearchResultV1 {
    @JsonProperty("name")
    var name: String? = null

    @JsonProperty("star_count")
    var starCount = 0

    @JsonProperty("is_official")
    var isOfficial = false

    @JsonProperty("is_trusted")
    var isTrusted = false

    @JsonProperty("description")
    var description: String? = null
    /**
     * A missing name becomes empty lookup text.
     */
    fun toDockerSearchResult(): LookupElement =
      LookupElement(
        name ?: "",
        description,
        LookupElement.Kind.IMAGE
      )

    /**
     * Holds one page of v1 search output; only results is read here.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class SinglePage {
      @JsonProperty("num_pages")
      var pagesCount = 0

      @JsonProperty("num_results")
      var totalCount = 0

      @JsonProperty("page")
      var page = 0

      @JsonProperty("page_size")
      var pageSize = 0

      @JsonProperty("query")
      var query: String? = null

      @JsonProperty("results")
      var results: List<SearchResultV1>? = null
    }
  }
}
