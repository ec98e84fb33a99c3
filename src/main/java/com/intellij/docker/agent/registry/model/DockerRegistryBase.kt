package com.intellij.docker.agent.registry.model

/**
 * A [DockerRegistry] put together from request lambdas. Namespaces come from namespace objects [N],
 * repositories from [R] and tags from [T]; each is named by the toString of its object.
 *
 * Every request (namespaces, repositories of a namespace, tags of a repository) first asks for a
 * fresh auth header and hands it to the request through its [Context].
 */
class DockerRegistryBase<N, R, T> private constructor(
  override val addresses: DockerRegistry.Addresses,
  private val credentialsCheck: suspend () -> Unit,
  private val authHeaderRequest: suspend () -> String,
  private val namespacesRequest: suspend (authHeader: String) -> List<N>,
  private val namespaceSetup: Namespace.Builder<N, R, T>.() -> Unit,
) : DockerRegistryDataSource<DockerRegistry.Namespace>(), DockerRegistry {

  override suspend fun getNamespaces(): List<DockerRegistry.Namespace> = requestWithPermit()

  override suspend fun checkCredentials(userdata: DockerRegistry.Userdata) {
    credentialsCheck()
  }

  override suspend fun request(): List<DockerRegistry.Namespace> {
    val context = Context(authHeaderRequest())
    return namespacesRequest(context.authHeader).map { Namespace.Builder(this, it, context).apply(namespaceSetup).build() }
  }

  /**
   * Holds the auth header computed for one request.
   */
  class Context(val authHeader: String)

  @DockerRegistryDsl
  class Builder<N, R, T>(private val addresses: DockerRegistry.Addresses) {
    lateinit var checkCredentials: suspend () -> Unit
    lateinit var authHeader: suspend () -> String
    lateinit var namespacesRequest: suspend (authHeader: String) -> List<N>
    private var namespaceSetup: Namespace.Builder<N, R, T>.() -> Unit = {}

    fun namespace(setup: Namespace.Builder<N, R, T>.() -> Unit) {
      namespaceSetup = setup
    }

    fun build(): DockerRegistryBase<N, R, T> =
      DockerRegistryBase(addresses, checkCredentials, authHeader, namespacesRequest, namespaceSetup)
  }

  class Namespace<N, R, T> private constructor(
    override val registry: DockerRegistryBase<N, R, T>,
    val raw: N,
    override val label: String,
  ) : DockerRegistryDataSource<DockerRegistry.Repository>(), DockerRegistry.Namespace {
    override val name: String = raw.toString()

    override suspend fun getRepositories(): List<DockerRegistry.Repository> = requestWithPermit()

    override suspend fun request(): List<DockerRegistry.Repository> {
      val builder = Builder(registry, raw, Context(registry.authHeaderRequest())).apply(registry.namespaceSetup)
      return builder.repositoriesRequest().map { Repository(this, it, builder.repositorySetup) }
    }

    /**
     * Set up once for every request on the namespace [namespace], with the [context] of that request.
     */
    @DockerRegistryDsl
    class Builder<N, R, T> internal constructor(
      private val registry: DockerRegistryBase<N, R, T>,
      val namespace: N,
      val context: Context,
    ) {
      var label: () -> String = { namespace.toString() }
      lateinit var repositoriesRequest: suspend () -> List<R>
      internal var repositorySetup: Repository.Builder<N, R, T>.() -> Unit = {}

      fun repository(setup: Repository.Builder<N, R, T>.() -> Unit) {
        repositorySetup = setup
      }

      internal fun build(): Namespace<N, R, T> = Namespace(registry, namespace, label())
    }

    class Repository<N, R, T> internal constructor(
      override val namespace: Namespace<N, R, T>,
      val raw: R,
      private val setup: Builder<N, R, T>.() -> Unit,
    ) : DockerRegistryDataSource<DockerRegistry.Tag>(), DockerRegistry.Repository {
      override val name: String = raw.toString()
      override val label: String get() = name

      override suspend fun getTags(): List<DockerRegistry.Tag> = requestWithPermit()

      override suspend fun request(): List<DockerRegistry.Tag> {
        val builder = Builder(namespace, raw, Context(namespace.registry.authHeaderRequest())).apply(setup)
        return builder.tagsRequest().map { Tag(this, it) }
      }

      /**
       * Set up once for every request on the repository [repository], with the [context] of that request.
       */
      @DockerRegistryDsl
      class Builder<N, R, T> internal constructor(
        val namespace: Namespace<N, R, T>,
        val repository: R,
        val context: Context,
      ) {
        lateinit var tagsRequest: suspend () -> List<T>
      }

      class Tag<T>(override val repository: DockerRegistry.Repository, val raw: T) : DockerRegistry.Tag {
        override val name: String = raw.toString()
        override val label: String get() = name
      }
    }
  }
}
