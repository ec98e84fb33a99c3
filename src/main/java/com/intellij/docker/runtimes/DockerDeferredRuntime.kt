/*
 * A placeholder runtime whose real runtime of type T is produced later by the suspending computing
 * function, run lazily in the runtimes manager's coroutine scope. Nothing runs until start() or
 * await(). On success the job links the result back to this placeholder and registers this as a
 * disposable child of the result. On any completion, tab headers are recomputed on the UI thread.
 * Until success, status and header show a spinner or the failure; after success both delegate to
 * the result. Companion helpers store the deployer and deployment task as user data.
 */
package com.intellij.docker.runtimes

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.DockerStatus
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.deploy.DockerDeployer
import com.intellij.docker.ui.scaffold.Scaffold
import com.intellij.docker.ui.scaffold.button
import com.intellij.docker.utils.makeTerminalPipeWithTty
import com.intellij.docker.view.details.DockerBuildLogTab
import com.intellij.docker.view.details.DockerDetailsTab
import com.intellij.icons.AllIcons
import com.intellij.openapi.application.runInEdt
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import com.intellij.remoteServer.runtime.deployment.DeploymentTask
import com.intellij.ui.AnimatedIcon
import com.intellij.ui.SimpleTextAttributes
import java.util.function.Supplier
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.cancel
import org.jetbrains.annotations.ApiStatus
import org.jetbrains.annotations.Nls

@ApiStatus.Experimental
class DockerDeferredRuntime<T : DockerRuntime>(
  context: DockerRuntimeContext,
  project: Project,
  override val presentableName: @Nls String,
  @param:Nls private val title: Supplier<String> = DEFAULT_TITLE,

  private val computing: suspend (DockerDeferredRuntime<T>) -> T,
) : DockerRuntimeBase(context, project) {
  /**
   * Terminal pipe with a TTY that the build log tab attaches to while the runtime is computed;
   * dispose cancels it.
   */
  val pipe: DockerTerminalPipe.WithTty = makeTerminalPipeWithTty()

  /**
   * Each call builds one fresh build-log tab, titled by the title supplier and wired to the shared
   * pipe.
   */
  override val detailsProvider: DockerRuntimeDetailsProvider = DockerRuntimeDetailsProvider {
    val buildLogTab = DockerBuildLogTab(it, this, title)
    buildLogTab.attachPipe(pipe)
    listOf(buildLogTab)
  }

  /**
   * LAZY means the computation waits for start() or await(). If computing throws, the linking and
   * disposer steps are skipped and the job completes exceptionally.
   */
  private val job = context.runtimesManager.async(start = CoroutineStart.LAZY) runtime@{
    val runtime = computing(this@DockerDeferredRuntime)
    DockerRuntime.setDeferredRuntime(runtime, this@DockerDeferredRuntime)
    // Makes this placeholder a child disposable of the produced runtime, so disposing the result
    // also disposes this object, which cancels its pipe and job.
    Disposer.register(runtime, this@DockerDeferredRuntime)
    runtime
  }

  // re-compute header on completion
  init {
    // This handler also fires on failure and on cancellation. runInEdt moves header recomputation
    // onto the UI thread from whatever thread completed the job.
    job.invokeOnCompletion { runInEdt { this.tabManager.tabs.forEach { (it as DockerDetailsTab).recomputeHeader() } } }
  }

  val isActive: Boolean
    get() = job.isActive

  val isFailed: Boolean
    get() = this.exceptionOrNull != null

  /**
   * Null while the job is new or running, and after success. A job cancelled by stop() reports its
   * CancellationException here, so isFailed becomes true and the Redeploy button shows.
   */
  val exceptionOrNull: Throwable?
    get() = if (job.isCompleted) job.getCompletionExceptionOrNull() else null

  /**
   * Before start the lazy job is neither active nor completed, so neither button is visible.
   * Redeploy shows only after failure or cancellation, StopDeploy only while running.
   */
  override fun getHeaderComponent(scaffold: Scaffold): Scaffold.SimpleSegment {
    return if (job.isCompleted && exceptionOrNull == null) {
      job.getCompleted().getHeaderComponent(scaffold)
    } else scaffold.segment {
      textFragment {
        val status = doGetStatus()
        icon = status.icon
        append(presentableName, SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES)
      }
      button(actionId = "Docker.RemoteServers.Redeploy") { isFailed }
      button(actionId = "Docker.RemoteServers.StopDeploy") { isActive }
    }
  }

  /**
   * Awaiting starts a lazy job that was not yet started, and rethrows its failure or cancellation.
   */
  suspend fun await(): T = job.await()

  val deployer: DockerDeployer<T>?
    get() = getDeployer(this)

  /**
   * Not completed covers both never started and still running, and both show the animated icon
   * with empty text. A failure shows its message, or toString() when the message is null.
   */
  protected override fun doGetStatus(): DockerStatus {
    return if (!job.isCompleted) {
      DockerStatus.create(AnimatedIcon.Default.INSTANCE) { "" }
    }
    else when (exceptionOrNull) {
      null -> job.getCompleted().status
      else -> DockerStatus.create(AllIcons.RunConfigurations.TestIgnored) { exceptionOrNull.let {e ->  e!!.message ?: e.toString() } }
    }
  }

  internal fun delete() {
    context.runtimesManager.removeDeferredRuntime(this)
  }

  /**
   * Throws IllegalStateException while the job runs. The new instance reuses the same inputs and
   * is started but not returned; this instance is left unchanged.
   */
  fun restart() {
    check(!job.isActive)
    val newDeferredRuntime = DockerDeferredRuntime(context, project, presentableName, title, computing)
    newDeferredRuntime.start()
  }

  /**
   * Throws IllegalStateException unless the job is running. Cancelling makes the job complete with
   * a CancellationException.
   */
  fun stop() {
    check(job.isActive)
    job.cancel()
  }

  override fun dispose() {
    pipe.cancel()
    job.cancel()
    super.dispose()
  }

  /**
   * Returns this for chaining. Calling it again on a started job has no effect, because Job.start
   * only starts a job once.
   */
  fun start(): DockerDeferredRuntime<T> = also { job.start() }

  companion object {
    val DEFAULT_TITLE: Supplier<String> = DockerBundle.messagePointer("DockerBuildLogTab.title")

    internal fun setDeploymentTask(runtime: DockerDeferredRuntime<*>, task: DeploymentTask<DockerDeploymentConfiguration>) {
      runtime.putUserData(DEPLOYMENT_TASK_KEY, task)
    }

    internal fun getDeploymentTask(runtime: DockerDeferredRuntime<*>): DeploymentTask<DockerDeploymentConfiguration>? {
      return runtime.getUserData(DEPLOYMENT_TASK_KEY)
    }

    private val DEPLOYMENT_TASK_KEY: Key<DeploymentTask<DockerDeploymentConfiguration>> = Key.create<DeploymentTask<DockerDeploymentConfiguration>>("docker.deployment.task")

    internal fun <T : DockerRuntime> setDeployer(runtime: DockerDeferredRuntime<T>, deployer: DockerDeployer<T>) {
      runtime.putUserData(DEPLOYER_KEY, deployer)
    }

    internal fun <T : DockerRuntime> getDeployer(runtime: DockerDeferredRuntime<T>): DockerDeployer<T>? {
      // The key holds DockerDeployer<*>, so this is an unchecked cast. It relies on setDeployer
      // having stored a deployer with the same T.
      return runtime.getUserData(DEPLOYER_KEY) as DockerDeployer<T>?
    }

    private val DEPLOYER_KEY: Key<DockerDeployer<*>> = Key.create<DockerDeployer<*>>("docker.deferred.runtime.deployer")
  }
}
