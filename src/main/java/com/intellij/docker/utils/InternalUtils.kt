/*
 * Shared helpers for the Docker plugin. They cover PSI lookups of references inside injection
 * hosts and compose services, registry credentials, resolving a WSL distribution from a cloud
 * configuration, and starting a debugger for a deployment task. They also move futures, process
 * exits and callbacks onto the plugin-wide coroutine scope, a pooled thread, the IO dispatcher or
 * the EDT executor. The functions do not call each other.
 */
package com.intellij.docker.utils

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerCloudType
import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.DockerMainCoroutineScopeHolder
import com.intellij.docker.DockerPluginDisposable
import com.intellij.docker.agent.impl.DockerResult
import com.intellij.docker.agent.registry.model.DockerRegistry
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.compose.ComposeNavigatableHelper
import com.intellij.docker.debug.DockerDebugConnector
import com.intellij.docker.deployment.DockerRunConfig
import com.intellij.docker.registry.DockerRegistryConfiguration
import com.intellij.docker.runtimes.DockerRuntime
import com.intellij.docker.runtimes.DockerRuntimeBase
import com.intellij.docker.runtimes.DockerRuntimeWrapper
import com.intellij.execution.ExecutionException
import com.intellij.execution.RunManager
import com.intellij.execution.process.KillableProcessHandler
import com.intellij.execution.wsl.WSLDistribution
import com.intellij.execution.wsl.WslDistributionManager
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.OSAgnosticPathUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.pointers.VirtualFilePointer
import com.intellij.openapi.vfs.pointers.VirtualFilePointerManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiLanguageInjectionHost
import com.intellij.psi.PsiReference
import com.intellij.psi.impl.source.resolve.reference.PsiReferenceUtil
import com.intellij.psi.util.parents
import com.intellij.remoteServer.impl.runtime.deployment.DeploymentTaskImpl
import com.intellij.remoteServer.runtime.deployment.DeploymentTask
import com.intellij.remoteServer.runtime.deployment.debug.DebugConnectionData
import com.intellij.remoteServer.runtime.deployment.debug.DebugConnectionDataNotAvailableException
import com.intellij.util.concurrency.EdtExecutorService
import com.intellij.util.concurrency.annotations.RequiresReadLock
import com.intellij.util.io.await
import com.intellij.util.io.awaitExit
import org.jetbrains.annotations.ApiStatus
import org.jetbrains.annotations.Nullable
import java.io.File
import java.nio.charset.Charset
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Future
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Finds the nearest injection host among the first [limit] parents and returns its first reference of type [T].
 */
internal inline fun <reified T : PsiReference> PsiElement.traverseUpUntilReference(withSelf: Boolean = true, limit: Int = 3): T? {
  // With withSelf and limit 3, the element, its parent and its grandparent are checked. Only the
  // first injection host found is used: if it has no reference of type T, the result is null and
  // higher hosts are not searched.
  return parents(withSelf)
    .take(limit)
    .firstOrNull { it is PsiLanguageInjectionHost }
    ?.references?.firstNotNullOfOrNull { PsiReferenceUtil.findReferenceOfClass(it, T::class.java) }
}

/**
 * The username is passed as is, and a missing stored password becomes an empty string.
 */
internal fun DockerRegistryConfiguration.userdata(): DockerRegistry.Userdata = DockerRegistry.Userdata(username, passwordSafe.orEmpty())

/**
 * The array holds n references to the same receiver, not copies, so for n = 3 it is [x, x, x].
 * Zero or a negative n gives an empty array.
 */
internal inline fun <reified T> T.repeat(n: Int): Array<T> = (0 until n).map { this }.toTypedArray()

/**
 * Returns the value if the property has been initialized, otherwise returns null.
 */
@get:Nullable
internal val <T> Lazy<T>.valueIfInitialized: T?
  get() = if (isInitialized()) value else null

/**
 * Only the WSL connection configurator yields a distribution, and every other configurator gives
 * null. For the WSL configurator, a missing distribution id makes error throw
 * IllegalStateException instead of returning null.
 */
internal val DockerCloudConfiguration.wslDistribution: WSLDistribution?
  get() = if (customConfiguratorId == "DockerWslConnectionConfigurator") {
    (contributedData?.get("DockerWslConnectionConfigurator.distribution") as String?)
      ?.let { WslDistributionManager.getInstance().getOrCreateDistributionByMsId(it) }
    ?: error("Cannot find WSL distribution key")
  }
  else null

@RequiresReadLock
@Nullable
fun ComposeNavigatableHelper.findComposeService(project: Project, serviceName: String, files: Set<File>): PsiElement? {
  // Each file is searched. When several files define the service, the match from the last file in
  // the set's iteration order wins, and an empty set gives null.
  return files.mapNotNull { file -> findComposeService(project, file, serviceName) }.lastOrNull()
}

fun getDockerRunConfigs(project: Project): List<DockerRunConfig.Wrapper> {
  // Settings that wrapIfDocker rejects, by returning null, are dropped.
  return RunManager.getInstance(project)
    .getConfigurationSettingsList(DockerCloudType.getRunConfigurationType())
    .mapNotNull(DockerRunConfig.Wrapper::wrapIfDocker)
}

/**
 * Starts a debug session for the task if its debug connector is a [DockerDebugConnector].
 */
@Suppress("UNCHECKED_CAST", "deprecation")
fun DeploymentTask<DockerDeploymentConfiguration>.startDebuggerIfPossible(runtime: DockerRuntimeBase) {
  // The cast's generic argument is not checked at runtime. Tasks that are not DeploymentTaskImpl,
  // or whose connector is not a DockerDebugConnector, return without doing anything.
  val debugConnector = (this as? DeploymentTaskImpl<*>)?.debugConnector as? DockerDebugConnector<DebugConnectionData>
                       ?: return
  try {
    // Connection data is fetched on the calling thread, while the session itself is launched later
    // through invokeLater. Failures in either step are logged as errors and not rethrown.
    val debugInfo = debugConnector.getConnectionData(DockerRuntimeWrapper(runtime as DockerRuntime))
    ApplicationManager.getApplication().invokeLater {
      try {
        debugConnector.getLauncher().startDebugSession(debugInfo, (this as DeploymentTaskImpl<*>).executionEnvironment,
                                                       runtime.context.server)
      }
      catch (e: ExecutionException) {
        Logger.getInstance(DeploymentTaskImpl::class.java).error(e)
      }
    }
  }
  catch (e: DebugConnectionDataNotAvailableException) {
    Logger.getInstance(DeploymentTaskImpl::class.java).error(e)
  }
}

@ApiStatus.Internal
fun Process.asyncOnExit(block: suspend (Int) -> Unit) {
  // This returns at once, and the block runs in the plugin-wide scope with the process exit code
  // once the process ends.
  DockerMainCoroutineScopeHolder.getInstance().launch(CoroutineName("Await process exit: $this")) {
    block(this@asyncOnExit.awaitExit())
  }
}

internal fun onPooledThread(run: () -> Unit) {
  // The Future from executeOnPooledThread is discarded, so the caller cannot wait for run or see
  // its outcome.
  ApplicationManager.getApplication().executeOnPooledThread {
    run()
  }
}

/**
 * Returns a string or the default value that has been whitespace-trimmed.
 */
internal fun String?.safeTrim(): String = orEmpty().trim()

/**
 * JvmOverloads generates Java overloads for the default parameters.
 */
@JvmOverloads
fun String.toVirtualFilePointer(isUrl: Boolean = true,
                                disposer: Disposable = DockerPluginDisposable.getInstance(),
                                beforeChange: (VirtualFilePointer?) -> Unit = {},
                                afterChange: (VirtualFilePointer?) -> Unit = {}): VirtualFilePointer? =
  LocalFileSystem.getInstance().findFileByPath((if (isUrl) VfsUtilCore.urlToPath(this) else this)!!)?.let { file ->
    runReadAction {
      // The pointer is created under a read action and lives as long as disposer. Both callbacks
      // are handed to the listener closure. If no local file exists at the path, the result is
      // null.
      VirtualFilePointerManager.getInstance().create(file, disposer,
                                                     InternalUtilsToVirtualFilePointerClosure3x1x1(afterChange, beforeChange))
    }
  }

@Nullable
internal suspend fun <T> Future<T>.awaitOnIO(): T = withContext(Dispatchers.IO) {
  await()
}

fun <T> DockerResult<T>.getOrNullAndLogException(logger: Logger, asError: Boolean = false): T? {
  // A failure is logged at warn level, or at error level when asError is set, and then becomes
  // null.
  return onFailure { if (asError) logger.error(it) else logger.warn(it) }.getOrNull()
}

inline fun <reified T> DockerResult<Array<T>>.getOrEmptyArrayAndLogException(logger: Logger, asError: Boolean = false): Array<T> {
  // Like getOrNullAndLogException, but a failure or a null value yields an empty array. reified T
  // is needed to build emptyArray.
  return onFailure(InternalUtilsGetOrEmptyArrayAndLogExceptionClosure<T>(asError, logger)).getOrNull() ?: emptyArray()
}

internal fun <T, R> CompletableFuture<T>.thenApplyAsyncOnEdt(apply: (T) -> R): CompletableFuture<R> {
  // The mapping function runs on the EDT executor, not on the thread that completed the future.
  return thenApplyAsync(apply, EdtExecutorService.getInstance())
}

internal fun <T> CompletableFuture<T>.exceptionallyAsyncOnEdt(block: (Throwable) -> T): CompletableFuture<T> {
  // The recovery block runs on the EDT executor, and its return value becomes the future's result.
  return exceptionallyAsync(block, EdtExecutorService.getInstance())
}

@Suppress("SpellCheckingInspection")
internal fun isWindowsPath(path: String): Boolean {
  // "C:\foo" is accepted as an absolute DOS path, and a bare drive such as "C:" only when the
  // string is exactly two characters. "/usr" is rejected.
  return OSAgnosticPathUtil.isAbsoluteDosPath(path) || path.length == 2 && OSAgnosticPathUtil.startsWithWindowsDrive(path)
}

/**
 * The pipe is bound to the plugin-wide coroutine scope.
 */
fun makeTerminalPipeWithTty(): DockerTerminalPipe.WithTty = DockerTerminalPipe.WithTty(DockerMainCoroutineScopeHolder.getInstance().scope)

internal fun Process.destroyProcess(commandLineString: String, charset: Charset) {
  // The handler wraps a process that is already running. destroyProcess is requested before
  // startNotify, so termination is asked for before the handler begins watching the process.
  KillableProcessHandler(this, commandLineString, charset).apply {
    destroyProcess()
    startNotify()
  }
}
