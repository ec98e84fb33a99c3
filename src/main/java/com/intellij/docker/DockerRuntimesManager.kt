/*
 * Holds one Docker server's model: concurrent maps of image, container, volume, network and
 * compose runtimes, plus deferred runtimes that stand for deployments still in progress.
 * createInstance fetches the four agent lists, the constructor wraps them into runtimes, and the
 * init block then keeps the maps current from agent events. Each event becomes a model action on a
 * buffered channel that one coroutine runs in order, and each action is followed by a presentation
 * refresh that a second coroutine debounces before refreshing the service view. getRuntimes
 * reconciles the compose maps against containers and synchronized compose files, then returns the
 * deferred runtimes and groups for display.
 */
package com.intellij.docker

import com.github.dockerjava.api.model.ContainerMount
import com.intellij.concurrency.ConcurrentCollectionFactory
import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.DockerAgentImage
import com.intellij.docker.agent.DockerAgentNetwork
import com.intellij.docker.agent.DockerAgentVolume
import com.intellij.docker.agent.events.DockerEvent
import com.intellij.docker.agent.util.safeCatching
import com.intellij.docker.before.DockerBeforeRunEnabler
import com.intellij.docker.compose.ComposeFilesSynchronizedWithServiceView
import com.intellij.docker.compose.ComposeNavigatableHelper
import com.intellij.docker.deploymentSource.DockerComposeDeploymentSourceType
import com.intellij.docker.deploymentSource.DockerFileDeploymentSourceType
import com.intellij.docker.deploymentSource.DockerImageDeploymentSourceType
import com.intellij.docker.deploymentSource.DockerSingletonDeploymentSourceType
import com.intellij.docker.runtimes.ComposeApplicationRuntime
import com.intellij.docker.runtimes.ComposeServiceNonPhysicalRuntime
import com.intellij.docker.runtimes.ComposeServiceRuntime
import com.intellij.docker.runtimes.ComposeServiceRuntimeImpl
import com.intellij.docker.runtimes.DockerApplicationRuntime
import com.intellij.docker.runtimes.DockerDeferredRuntime
import com.intellij.docker.runtimes.DockerGroupRuntime
import com.intellij.docker.runtimes.DockerImageRuntime
import com.intellij.docker.runtimes.DockerImageRuntimeImpl
import com.intellij.docker.runtimes.DockerNetworkRuntime
import com.intellij.docker.runtimes.DockerNetworkRuntimeImpl
import com.intellij.docker.runtimes.DockerPhysicalRuntime
import com.intellij.docker.runtimes.DockerRuntime
import com.intellij.docker.runtimes.DockerRuntimeBase
import com.intellij.docker.runtimes.DockerRuntimeContext
import com.intellij.docker.runtimes.DockerServerRuntime
import com.intellij.docker.runtimes.DockerVolumeRuntime
import com.intellij.docker.runtimes.DockerVolumeRuntimeImpl
import com.intellij.docker.runtimes.deploy.DockerComposeDeployer
import com.intellij.docker.runtimes.deploy.DockerContainerOrImageDeployer
import com.intellij.docker.runtimes.deploy.DockerDeployer
import com.intellij.docker.runtimes.deploy.computeComposeProjectName
import com.intellij.docker.runtimes.isContainsContainers
import com.intellij.docker.ui.utils.asNlsSafe
import com.intellij.docker.ui.utils.getDeploymentName
import com.intellij.docker.utils.getOrEmptyArrayAndLogException
import com.intellij.docker.utils.startDebuggerIfPossible
import com.intellij.docker.utils.toPsiFile
import com.intellij.docker.view.DockerMainServiceViewContributor
import com.intellij.docker.view.DockerTreeFilter
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.readAction
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.remoteServer.runtime.deployment.DeploymentTask
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.ConcurrentMap
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch
import org.jetbrains.annotations.ApiStatus
import org.jetbrains.annotations.Nls

/**
 * Keys each runtime by its id; if two runtimes share an id, the later one in iteration order
 * overwrites the earlier one.
 */
private fun <V : DockerPhysicalRuntime<*>, K : Collection<V>> K.toConcurrentMap(): ConcurrentMap<String, V> {
  val map = ConcurrentCollectionFactory.createConcurrentMap<String, V>()
  this.forEach { map[it.id] = it }
  return map
}

/**
 * Matching entries are first copied into a separate map by filter and only then removed by key, so
 * the map being changed is never iterated while entries are removed from it.
 */
internal fun <K, V> MutableMap<K, V>.removeEntriesBy(test: (Map.Entry<K, V>) -> Boolean) {
  this.filter { test(it) }.forEach { this.remove(it.key) }
}

/**
 * Only createInstance constructs this, after fetching the agent's images, containers, volumes and
 * networks; dispose closes both refresh channels.
 */
class DockerRuntimesManager private constructor(
  private val serverRuntime: DockerServerRuntime,
  internal val project: Project,
  internal val scope: CoroutineScope,
  images: Array<DockerAgentImage>,
  containers: Array<DockerAgentContainer>,
  volumes: Array<DockerAgentVolume>,
  networks: Array<DockerAgentNetwork>,
) : Disposable {

  /**
   * Properties initialize in declaration order, so context must stay above the runtime maps that
   * pass it to every runtime; it receives this manager while construction is still running.
   */
  val context = DockerRuntimeContext.createFor(serverRuntime, this)

  internal val myImages = DisposeOnRemoveMap(
    images.map { DockerImageRuntimeImpl(context, it, project) }.toConcurrentMap(), disposable = this)
  /**
   * Must stay declared before myVolumes, because computeAttachedVolumes reads myContainers while
   * myVolumes is being built.
   */
  internal val myContainers = DisposeOnRemoveMap(
    containers.map { DockerApplicationRuntime(context, it, project) }.toConcurrentMap(), disposable = this)
  /**
   * Each volume runtime records the containers whose mount names equal the volume id, computed
   * once here from the initial container list.
   */
  internal val myVolumes = DisposeOnRemoveMap(
    volumes.map { volume -> DockerVolumeRuntimeImpl(context, volume, project).computeAttachedVolumes() }.toConcurrentMap(), disposable = this)
  internal val myNetworks = DisposeOnRemoveMap(
    networks.map { DockerNetworkRuntimeImpl(context, it, project) }.toConcurrentMap(), disposable = this)
  /**
   * Two-level map from compose project name to a map of service name to service runtime; the inner
   * maps are created by createComposeRuntimeIfAbsent.
   */
  private val myComposeServices = DisposeOnRemoveMap<String, DisposeOnRemoveMap<String, ComposeServiceRuntime>>(
    ConcurrentHashMap(), disposable = this)

  /**
   * Keyed by presentable name, so a second deferred runtime with the same name replaces the first
   * in this map.
   */
  private val myDeferredRuntimes = ConcurrentHashMap<String, DockerDeferredRuntime<*>>()

  private val myComposeProjects = DisposeOnRemoveMap<String, ComposeApplicationRuntime>(ConcurrentHashMap(), disposable = this)
  /**
   * Holds ids of containers between an Updating event and its UpdateFailed or Updated handling,
   * and most container events for these ids are ignored. A queue allows the same id more than
   * once, and remove drops only one occurrence.
   */
  internal val myUpdatingContainers = ConcurrentLinkedQueue<String>()
  /**
   * Built lazily on first access from runtimeGroups, which gives six group runtimes.
   */
  private val myRuntimeGroups: DisposeOnRemoveCollection<DockerGroupRuntime<out DockerRuntimeBase>> by lazy {
    DisposeOnRemoveCollection(
      sequence { runtimeGroups(this@DockerRuntimesManager) }.toMutableList(), disposable = this)
  }


  private val myYamlModificationManager = YamlFilesModificationManager.getInstance(project)

  private val myBusConnection = project.messageBus.connect(this)

  /**
   * Each getter returns a new map holding only the entries that pass the current tree filter, so
   * callers get a snapshot that later map updates do not change.
   */
  val images: Map<String, DockerImageRuntime> get() = myImages.filterValues(DockerTreeFilter.getInstance()::applyFilter).toMap()
  val containers: Map<String, DockerApplicationRuntime> get() = myContainers.filterValues(DockerTreeFilter.getInstance()::applyFilter).toMap()
  val volumes: Map<String, DockerVolumeRuntime> get() = myVolumes.filterValues(DockerTreeFilter.getInstance()::applyFilter).toMap()
  val networks: Map<String, DockerNetworkRuntime> get() = myNetworks.filterValues(DockerTreeFilter.getInstance()::applyFilter).toMap()
  /**
   * Flattens the per-project service maps into one list and keeps the services accepted by a
   * filter built from the current tree filter instance.
   */
  private fun getComposeServiceRuntimes(): List<ComposeServiceRuntime> =
    myComposeServices.values.asSequence()
      .flatMap(DockerRuntimesManagerComposeServiceRuntimesClosure)
      .filter(DockerRuntimesManagerComposeServiceRuntimesClosure2(DockerTreeFilter.getInstance()))
      .toList()
  /**
   * Built from the filtered compose services, which are filtered once more and mapped to
   * application runtimes; distinctBy keeps only the first runtime for each distinct key.
   */
  val composeApplicationRuntimes: List<ComposeApplicationRuntime> get() = getComposeServiceRuntimes()
    .asSequence()
    .filter(DockerRuntimesManagerComposeApplicationRuntimesClosure(DockerTreeFilter.getInstance()))
    .map(DockerRuntimesManagerComposeApplicationRuntimesClosure2)
    .distinctBy(DockerRuntimesManagerComposeApplicationRuntimesClosure3)
    .toList()

  /**
   * Computed on each access from the lazy group list, keeping the groups the tree filter accepts.
   */
  val runtimeGroups: List<DockerGroupRuntime<out DockerRuntimeBase>> get() =
    myRuntimeGroups.filter(DockerTreeFilter.getInstance()::applyFilter).toList()

  /**
   * Coroutines started here run in the manager's scope, so cancelling that scope cancels them too.
   */
  internal fun launch(
    context: CoroutineContext = EmptyCoroutineContext,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    block: suspend CoroutineScope.() -> Unit,
  ): Job = scope.launch(context, start, block)

  internal fun <T> async(
    context: CoroutineContext = EmptyCoroutineContext,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    block: suspend CoroutineScope.() -> T,
  ): Deferred<T> = scope.async(context, start, block)

  fun findComposeProject(name: String): ComposeApplicationRuntime? = myComposeProjects[name]

  /**
   * Returns null when either the project or the service is unknown.
   */
  fun findComposeService(project: String, service: String): ComposeServiceRuntime? {
    return myComposeServices[project]?.get(service)
  }

  fun findComposeServices(project: String): List<ComposeServiceRuntime> {
    return myComposeServices[project]?.values?.toList() ?: emptyList()
  }

  /**
   * The runtime is disposed only if it is still registered under its presentable name; the view is
   * refreshed either way.
   */
  internal fun removeDeferredRuntime(runtime: DockerDeferredRuntime<*>) {
    myDeferredRuntimes.remove(runtime.presentableName)?.also { Disposer.dispose(it) }
    refreshServerRuntimePresentation({ "refresh on deferred runtime removed" })
  }

  /**
   * Builds and starts a deferred runtime whose body registers it under presentableName and runs
   * block to obtain a container. On success it swaps the placeholder for a real container runtime.
   */
  @ApiStatus.Experimental
  fun createDeferredRuntime(
    project: Project,
    @Nls(capitalization = Nls.Capitalization.Sentence) presentableName: String,
    block: suspend (DockerDeferredRuntime<DockerApplicationRuntime>) -> DockerAgentContainer,
  ): DockerDeferredRuntime<DockerApplicationRuntime> =
    DockerDeferredRuntime(context, project, presentableName) { self ->
      myDeferredRuntimes[presentableName] = self
      refreshServerRuntimePresentation({ "refresh on start deploy $presentableName" },
                                       DockerRuntimesManagerCreateDeferredRuntimeClosure1x2(self))
      // On failure the message, or a fixed fallback when it is null, is printed to the runtime's
      // pipe and the runtime stays in myDeferredRuntimes; getOrThrow then rethrows the failure.
      safeCatching(DockerRuntimesManagerCreateDeferredRuntimeClosure1x3(block, self)).apply {
        exceptionOrNull()
          ?.also { self.pipe.printError(it.message ?: "Unknown error") }
          ?.also {
            refreshServerRuntimePresentation({ "refresh on error while deploy $presentableName" },
                                             DockerRuntimesManagerCreateDeferredRuntimeClosure1x4x2(self))
          }
      }.map { container ->
        myDeferredRuntimes.remove(self.presentableName)
        // The placeholder is removed and the view refreshed before the container runtime is
        // stored; the second refresh carries an action, so it is not debounced.
        refreshServerRuntimePresentation({ "refresh on deploy finished 1" })
        val runtime = DockerApplicationRuntime(context, container, project)
        putRuntime(runtime)
        refreshServerRuntimePresentation({ "refresh on deploy finished 2" },
                                         DockerRuntimesManagerCreateDeferredRuntimeClosure1x5x3(runtime))
        runtime
      }.getOrThrow()
    }.start()

  /**
   * Chooses a deployer by source type, wraps it in a deferred runtime and starts it. Dockerfile
   * and image sources get a container-or-image deployer, and compose sources may reuse the
   * deployer of a known compose project with the same name. Any other type fails with an error.
   */
  fun <T : DockerRuntimeBase> deploy(task: DeploymentTask<DockerDeploymentConfiguration>): DockerDeferredRuntime<T> {
    // The cast throws ClassCastException when the source type is not a singleton deployment source
    // type.
    val sourceType = task.source.type as DockerSingletonDeploymentSourceType
    val cfg = sourceType.getPresentableDeploymentName(task.configuration, null)
    @Suppress("UNCHECKED_CAST")
    val builder = when (sourceType) {
      is DockerFileDeploymentSourceType,
      is DockerImageDeploymentSourceType,
        -> DockerContainerOrImageDeployer(context, task)
      is DockerComposeDeploymentSourceType -> {
        // If a compose project with this name is known and its deferred runtime holds a
        // DockerComposeDeployer, the task is appended to that deployer and the project entry is
        // removed from myComposeProjects; otherwise a new deployer is created. The plain let
        // passes a null through the cast to the elvis fallback.
        val composeProjectName = task.computeComposeProjectName(context)
        myComposeProjects[composeProjectName]
          ?.let { DockerRuntime.getDeferredRuntime(it) }
          ?.let { DockerDeferredRuntime.getDeployer(it) }
          .let { it as? DockerComposeDeployer }
          ?.also {
            it.appendDeploymentTask(task)
            myComposeProjects.remove(composeProjectName)
          }
          ?: DockerComposeDeployer(context, task)
      }
      else -> error("Unknown source type")
    } as DockerDeployer<T>
    // The tab title falls back to the default title when the deployer offers none.
    return DockerDeferredRuntime(context, task.project, task.source.getDeploymentName(task.configuration),
                                 builder.tabTitle ?: DockerDeferredRuntime.DEFAULT_TITLE) { self ->
      myDeferredRuntimes[self.presentableName] = self
      refreshServerRuntimePresentation({ "refresh on start deploy $cfg" }, DockerRuntimesManagerDeployClosure1x2(self))

      // On failure the before-run promise for the execution environment, if any, completes
      // exceptionally, and the deferred runtime stays registered. On success the runtime is
      // removed from the map and gets the deployer and task attached. The result is then stored,
      // the promise completes with it, and a debugger starts when possible. getOrThrow rethrows
      // any failure.
      safeCatching(DockerRuntimesManagerDeployClosure1x3(builder, self, cfg))
        .onFailure { error ->
          DockerBeforeRunEnabler.getDeploymentPromise(task.executionEnvironment)?.completeExceptionally(error)

          refreshServerRuntimePresentation({ "refresh on error while deploy $cfg" }, DockerRuntimesManagerDeployClosure1x4x2(self))
        }
        .onSuccess { runtime ->
          myDeferredRuntimes.remove(self.presentableName)
          DockerDeferredRuntime.setDeployer(self, builder)
          DockerDeferredRuntime.setDeploymentTask(self, task)
          refreshServerRuntimePresentation({ "refresh on deploy finished 1" })
          putRuntime(runtime)
          refreshServerRuntimePresentation({ "refresh on deploy finished 2" }, DockerRuntimesManagerDeployClosure1x5x3(runtime))
          DockerBeforeRunEnabler.getDeploymentPromise(task.executionEnvironment)?.complete(runtime)

          task.startDebuggerIfPossible(runtime)
        }
        .getOrThrow()
    }.start()
  }

  /**
   * Creates the inner service map for the project when needed, then the service runtime only when
   * no runtime with that name exists; create is not called for an existing service.
   */
  private fun createComposeRuntimeIfAbsent(composeProject: String, composeService: String, create: () -> ComposeServiceRuntime) {
    myComposeServices.computeIfAbsent(composeProject) { DisposeOnRemoveMap(ConcurrentHashMap(), disposable = this) }
    myComposeServices[composeProject]!!.computeIfAbsent(composeService) { create() }
  }

  /**
   * Returns the project's application runtime, creating and storing it on first request, so all
   * services of one project share a single instance.
   */
  private fun findOrCreateApplicationRuntime(composeProject: String): ComposeApplicationRuntime =
    myComposeProjects.computeIfAbsent(composeProject) { ComposeApplicationRuntime(context, composeProject, project) }

  /**
   * The returned list holds the deferred runtimes first, then the groups or, for flat groups,
   * their children. The compose maps are updated as a side effect and are not part of the list.
   */
  suspend fun getRuntimes(): List<DockerRuntime> {
    return buildList {
      addAll(myDeferredRuntimes.values)

      val allComposeData = myContainers.values.mapNotNull { it.composeData }

      val synchronizedFiles = getSynchronizedComposeFiles()
      // A compose project is kept if any container carries its name or a synchronized compose
      // file's parent directory has that name. For example, a synchronized file in directory web
      // keeps project web even with no containers.
      val allExistingComposeProjects = (
        allComposeData.map { it.project } + synchronizedFiles.mapNotNull { it.parent?.name }
        ).toSet()
      // Projects outside that set are dropped from both the application map and the service map.
      myComposeProjects.removeEntriesBy { !allExistingComposeProjects.contains(it.key) }
      myComposeServices.removeEntriesBy { !allExistingComposeProjects.contains(it.key) }

      val synchronizedFilesToServices = synchronizedFiles.mapNotNull { findServices(it) }

      // Service names are collected without their project, so a name in use in any project keeps
      // equally named services in every project. Services that report no containers are dropped as
      // well.
      val allExistingComposeServices = (allComposeData.map { it.service } + synchronizedFilesToServices.flatMap { it.second }).toSet()
      myComposeServices.forEach { (_, composeServices) ->
        composeServices.removeEntriesBy {
          !allExistingComposeServices.contains(it.key) || !it.value.isContainsContainers
        }
      }

      // Each container's compose data ensures a physical service runtime; a non-physical
      // placeholder for the same service is removed first, so computeIfAbsent replaces it instead
      // of keeping it.
      for (composeData in allComposeData) {
        val existing = findComposeService(composeData.project, composeData.service)
        if (existing is ComposeServiceNonPhysicalRuntime) {
          myComposeServices[composeData.project]?.remove(existing.serviceName)
        }
        createComposeRuntimeIfAbsent(composeData.project, composeData.service) {
          // The new service's parent is resolved through findOrCreateApplicationRuntime, and its
          // status is updated right after construction.
          ComposeServiceRuntimeImpl(context,
                                    composeData.service.asNlsSafe(),
                                    composeData.version,
                                    { findOrCreateApplicationRuntime(composeData.project) },
                                    project).apply { parent.updateStatus() }
        }
      }
      // Services declared in synchronized files get non-physical runtimes; computeIfAbsent leaves
      // an existing physical runtime of the same name in place.
      for ((psiFile, services) in synchronizedFilesToServices) {
        // The PSI parent is read inside a read action, and files with no parent directory are
        // skipped. The project name is computed from that directory's path.
        val workDir = readAction { psiFile.parent?.virtualFile?.toNioPath() } ?: continue
        val composeProjectName = ComposeApplicationRuntime.computeEnvVarAwareProjectName(workDir)
        services.forEach { serviceName ->
          createComposeRuntimeIfAbsent(composeProjectName, serviceName) {
            ComposeServiceNonPhysicalRuntime(
              context,
              serviceName.asNlsSafe(),
              psiFile.virtualFile.toNioPath(),
              { findOrCreateApplicationRuntime(composeProjectName) },
              project,
            )
          }
        }
      }

      // flat groups contribute their children directly instead of the group node
      for (group in runtimeGroups) {
        if (group is DockerGroupRuntime.Flat) addAll(group.children) else add(group)
      }
    }
  }

  private fun getSynchronizedComposeFiles(): List<VirtualFile> {
    return ComposeFilesSynchronizedWithServiceView.getInstance().files
  }

  /**
   * Stores a deployment result in the map for its kind; any other runtime type throws
   * IllegalStateException.
   */
  private fun putRuntime(runtime: DockerRuntime) {
    when (runtime) {
      is DockerImageRuntimeImpl -> myImages[runtime.id] = runtime
      is DockerApplicationRuntime -> {
        // When a container with the same id was already stored, the new runtime takes over its
        // status if that status is a DockerContainerStatus; otherwise the let returns early and
        // the status is left as is.
        myContainers.put(runtime.id, runtime)?.let { old ->
          runtime.setStatus(old.status as? DockerContainerStatus ?: return@let null)
        }
      }
      is ComposeApplicationRuntime -> myComposeProjects[runtime.composeProjectName] = runtime
      else -> error("Unknown deployment result $runtime")
    }
  }

  /**
   * Parses the file inside a read action and returns the PSI file with the text of each compose
   * service found. It gives null when no PSI file exists, and an empty list when the helper
   * instance is null.
   */
  internal suspend fun findServices(virtualFile: VirtualFile): Pair<PsiFile, List<String>>? {
    return readAction {
      val psi = virtualFile.toPsiFile(project) ?: return@readAction null
      val services = ComposeNavigatableHelper.getInstance()?.findAllComposeServices(psi)?.map { it.text } ?: emptyList()
      psi to services
    }
  }

  /**
   * Closing both channels ends the two consumer coroutines started in init, and later trySend
   * calls then fail without sending.
   */
  override fun dispose() {
    myDeferredRuntimes.clear()
    myRefreshModelActionsChannel.close()
    myRefreshPresentationActionsChannel.close()
  }

  /**
   * Properties initialize in declaration order, so both channels must stay above the init block
   * that consumes them. With BUFFERED channels, trySend fails instead of suspending when the
   * buffer is full, which drops that request.
   */
  private val myRefreshPresentationActionsChannel = Channel<PresentationRefreshAction>(Channel.BUFFERED)
  private val myRefreshModelActionsChannel = Channel<ModelRefreshAction>(Channel.BUFFERED)

  /**
   * Queues a view refresh that runs also afterwards. A refresh with also is marked to run
   * immediately, while a plain one waits out the debounce.
   */
  internal fun refreshServerRuntimePresentation(trace: () -> String, also: (suspend () -> Unit)? = null) {
    myRefreshPresentationActionsChannel.trySend(PresentationRefreshAction(also != null) {
      DockerMainServiceViewContributor.refresh(serverRuntime.serviceViewContributor, trace)
      also?.invoke()
    })
  }

  /**
   * Sets attachedContainers to the stored containers whose mount names contain this volume's id; a
   * container with null mounts counts as having none. Uses myContainers as it is at call time.
   */
  internal fun DockerVolumeRuntimeImpl.computeAttachedVolumes(): DockerVolumeRuntimeImpl = apply {
    val attachedContainers = myContainers.values.filter { containers ->
      val mounts = containers.agentContainer.container.mounts?.mapTo(LinkedHashSet(), ContainerMount::getName) ?: emptySet()
      mounts.contains(id)
    }
    this.attachedContainers = attachedContainers
  }

  /**
   * Without an argument, images are fetched from the agent, and a failure is logged and treated as
   * an empty list. For a stored id the runtime gets the new agent image and computeIfAbsent does
   * nothing; for a new id the first step does nothing and a runtime is created. Ids missing from
   * the list are not removed here.
   */
  internal suspend fun updateImages(agentImages: Collection<DockerAgentImage>? = null) {
    val images = agentImages
                 ?: context.agent.obtainImages(null, false).getOrEmptyArrayAndLogException(logger = logger).toList()
    images.forEach { agentImage ->
      val key = agentImage.imageId
      myImages[key]?.agentApplication = agentImage
      myImages.computeIfAbsent(key) { DockerImageRuntimeImpl(context, agentImage, project) }
    }
  }

  /**
   * Same update-then-create pattern as updateImages, keyed by container id; the second argument of
   * setAgentApplication is the inverse of leaveOldStatus.
   */
  internal fun updateOrCreateContainerRuntime(agentContainer: DockerAgentContainer, leaveOldStatus: Boolean = false) {
    val key = agentContainer.containerId
    myContainers[key]?.setAgentApplication(agentContainer, !leaveOldStatus)
    myContainers.computeIfAbsent(key) { DockerApplicationRuntime(context, agentContainer, project) }
  }

  /**
   * Same update-then-create pattern, keyed by network id.
   */
  internal fun updateOrCreateNetworkRuntime(network: DockerAgentNetwork) {
    val key = network.network.id
    myNetworks[key]?.agentApplication = network
    myNetworks.computeIfAbsent(key) { DockerNetworkRuntimeImpl(context, network, project) }
  }

  companion object {
    internal val logger = logger<DockerRuntimesManager>()

    /**
     * Fetches images, containers, volumes and networks one after another before constructing the
     * manager. A failed fetch is logged as an error and gives an empty array, so the manager still
     * starts with the remaining data.
     */
    internal suspend fun createInstance(serverRuntime: DockerServerRuntime, project: Project, scope: CoroutineScope): DockerRuntimesManager {
      val agent = serverRuntime.agent
      val images = agent.obtainImages().getOrEmptyArrayAndLogException(logger = logger, asError = true)
      val containers = agent.obtainContainers().getOrEmptyArrayAndLogException(logger = logger, asError = true)
      val volumes = agent.obtainVolumes().getOrEmptyArrayAndLogException(logger = logger, asError = true)
      val networks = agent.obtainNetworks().getOrEmptyArrayAndLogException(logger = logger, asError = true)

      return DockerRuntimesManager(serverRuntime, project, scope, images, containers, volumes, networks)
    }
  }

  init {
    // A change to the set of synchronized compose files only queues a presentation refresh; the
    // compose maps themselves change in getRuntimes.
    myBusConnection.subscribe(ComposeFilesSynchronizedWithServiceView.TOPIC, Runnable {
      refreshServerRuntimePresentation({ "refresh on event from ComposeFilesSynchronizedWithServiceView.TOPIC" })
    })

    // Model actions run one at a time on this coroutine, each finished before the next starts, and
    // each is followed by a debounced presentation refresh.
    scope.launch {
      myRefreshModelActionsChannel.consumeEach { action ->
        action.block()
        refreshServerRuntimePresentation({ "refresh on docker event ${action.event}" })
      }
    }

    // presentation refreshes are debounced unless an action must run right away
    scope.launch {
      // Example: three plain refreshes queued 50 ms apart yield one refresh 200 ms after the last.
      // An action-carrying refresh is emitted at once, and a plain refresh still waiting when
      // another item arrives is dropped.
      myRefreshPresentationActionsChannel.consumeAsFlow()
        .debounce { if (it.runImmediately) 0L else 200L }
        .collect(DockerRuntimesManagerClosure3x2)
    }

    // Agent events are only turned into queued model actions here; the actions run later on the
    // model coroutine, in arrival order.
    context.agent.attachEventListener { event ->
      when (event) {
        is DockerEvent.Container -> {
          when (event) {
            is DockerEvent.Container.Start, is DockerEvent.Container.Create -> {
              // Events for a container listed in myUpdatingContainers are skipped; only its
              // Updated event is always queued.
              if (!myUpdatingContainers.contains(event.elementId)) myRefreshModelActionsChannel.trySend(ModelRefreshAction(event, DockerRuntimesManagerClosure4x1(this, event)))
            }
            is DockerEvent.Container.Destroy -> {
              if (!myUpdatingContainers.contains(event.elementId)) myRefreshModelActionsChannel.trySend(ModelRefreshAction(event, DockerRuntimesManagerClosure4x2(this, event)))
            }
            is DockerEvent.Container.Updating -> {
              // Updating and UpdateFailed only change the suppression queue and queue no model
              // action.
              myUpdatingContainers.add(event.elementId)
            }
            is DockerEvent.Container.UpdateFailed -> {
              myUpdatingContainers.remove(event.elementId)
            }
            is DockerEvent.Container.Updated -> {
              // Updated is queued whether or not the container is in the suppression queue.
              myRefreshModelActionsChannel.trySend(ModelRefreshAction(event, DockerRuntimesManagerClosure4x3(event, this)))
            }
            is DockerEvent.Container.Pause,
            is DockerEvent.Container.Unpause,
            is DockerEvent.Container.Restart,
            is DockerEvent.Container.Die,
            is DockerEvent.Container.Kill,
            is DockerEvent.Container.Stop,
            is DockerEvent.Container.Healthy,
            is DockerEvent.Container.Unhealthy,
              -> {
              if (!myUpdatingContainers.contains(event.elementId)) myRefreshModelActionsChannel.trySend(ModelRefreshAction(event, DockerRuntimesManagerClosure4x4(this, event)))
            }
            is DockerEvent.Container.Unknown -> logger.debug("Unknown container event type: $event")
          }
        }
        is DockerEvent.Image -> {
          when (event) {
            is DockerEvent.Image.Pull -> {
              // Pull and Tag share one action, and so do Delete and Prune; Untag gets an action
              // built with the event.
              myRefreshModelActionsChannel.trySend(ModelRefreshAction(event, DockerRuntimesManagerClosure4x5(this)))
            }
            is DockerEvent.Image.Tag -> {
              myRefreshModelActionsChannel.trySend(ModelRefreshAction(event, DockerRuntimesManagerClosure4x5(this)))
            }
            is DockerEvent.Image.Delete -> {
              myRefreshModelActionsChannel.trySend(ModelRefreshAction(event, DockerRuntimesManagerClosure4x6(this)))
            }
            is DockerEvent.Image.Prune -> {
              myRefreshModelActionsChannel.trySend(ModelRefreshAction(event, DockerRuntimesManagerClosure4x6(this)))
            }
            is DockerEvent.Image.Untag -> {
              myRefreshModelActionsChannel.trySend(ModelRefreshAction(event, DockerRuntimesManagerClosure4x7(this, event)))
            }
            is DockerEvent.Image.Unknown -> logger.debug("Unknown image event type: $event")
          }
        }
        is DockerEvent.Volume -> {
          when (event) {
            is DockerEvent.Volume.Create -> {
              myRefreshModelActionsChannel.trySend(ModelRefreshAction(event, DockerRuntimesManagerClosure4x8(this)))
            }
            is DockerEvent.Volume.Destroy -> {
              // Destroy and Prune share one action; Mount and Unmount are ignored.
              myRefreshModelActionsChannel.trySend(ModelRefreshAction(event, DockerRuntimesManagerClosure4x9(this)))
            }
            is DockerEvent.Volume.Prune -> {
              myRefreshModelActionsChannel.trySend(ModelRefreshAction(event, DockerRuntimesManagerClosure4x9(this)))
            }
            is DockerEvent.Volume.Unknown -> logger.debug("Unknown volume event type: $event")
            is DockerEvent.Volume.Mount,
            is DockerEvent.Volume.Unmount -> {}
          }
        }
        is DockerEvent.Network -> {
          when (event) {
            is DockerEvent.Network.Create,
            is DockerEvent.Network.Connect,
            is DockerEvent.Network.Disconnect,
              -> {
              // Create, Connect and Disconnect share one action type built with the event; Destroy
              // and Remove share another.
              myRefreshModelActionsChannel.trySend(ModelRefreshAction(event, DockerRuntimesManagerClosure4x10(this, event)))
            }
            is DockerEvent.Network.Destroy,
            is DockerEvent.Network.Remove,
              -> myRefreshModelActionsChannel.trySend(ModelRefreshAction(event, DockerRuntimesManagerClosure4x11(this, event)))
            is DockerEvent.Network.Unknown -> logger.debug("Unknown network event type: $event")
          }
        }
        is DockerEvent.Unknown -> logger.debug("Unknown event type: $event")
      }
    }
  }
}
