/*
 * Runs a Docker deploy-to-server configuration as a before-run task, or hands it to the standard
 * "DeployToServer" runner when the environment is not marked as before-run or carries no
 * deployment promise. In the before-run case, it starts the profile itself and shows run content
 * that reports itself as hidden. That content's process handler terminates once the promised
 * runtime's containers are up. The companion's waitForExitCode turns a resolved runtime into exit
 * code 0 or 1 by polling container status. The process handler class calls it after the promise
 * completes.
 */
package com.intellij.docker.before

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerContainerStatus
import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.runtimes.ComposeApplicationRuntime
import com.intellij.docker.runtimes.ComposeServiceRuntime
import com.intellij.docker.runtimes.DockerApplicationRuntime
import com.intellij.docker.runtimes.DockerDeferredRuntime
import com.intellij.docker.runtimes.DockerRuntime
import com.intellij.docker.runtimes.isAllContainerRunning
import com.intellij.docker.runtimes.isAnyContainerNotRunning
import com.intellij.docker.runtimes.isAnyContainerUnhealthy
import com.intellij.execution.DefaultExecutionResult
import com.intellij.execution.ExecutionManager
import com.intellij.execution.ExecutionResult
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RunnerSettings
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.execution.runners.showRunContent
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.remoteServer.impl.configuration.deployment.DeployToServerRunConfiguration
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.delay
import org.jetbrains.concurrency.resolvedPromise

class DockerBeforeRunRunner : ProgramRunner<RunnerSettings> {
  override fun getRunnerId(): String = "DeployToServer:Docker"

  override fun canRun(executorId: String, profile: RunProfile): Boolean {
    // Both a Docker deploy-to-server configuration and a compatible executor are required; if
    // either is missing, other runners handle the profile.
    return profile.asDockerRunConfiguration() != null && isDockerCompatibleExecutor(executorId)
  }

  override fun execute(environment: ExecutionEnvironment) {
    val runProfile = environment.runProfile
    val runConfig = runProfile.asDockerRunConfiguration() ?: return

    val promise = DockerBeforeRunEnabler.getDeploymentPromise(environment)
    // Either a missing before-run flag or a missing promise sends the environment to the standard
    // runner unchanged.
    if (!DockerBeforeRunEnabler.isDockerBeforeRun(environment) || promise == null) {
      // default behaviour
      val standardRunner = ProgramRunner.findRunnerById(STANDARD_RUNNER) ?: error("Can't find $STANDARD_RUNNER")
      standardRunner.execute(environment)
      return
    }

    // Without a run profile state there is nothing to execute, so the call returns without
    // starting anything.
    val state = environment.state ?: return

    ExecutionManager.getInstance(environment.project).startRunProfile(environment) {
      // Unsaved editor changes are written to disk before the state executes.
      FileDocumentManager.getInstance().saveAllDocuments()

      // If the state produces no result, a console-less result is built whose process handler ends
      // when the promised runtime is up.
      val result = state.execute(environment.executor, this) ?: createDockerExecutionResult(promise, runConfig)
      val runContentDescriptor = showRunContent(result, environment)
      // The descriptor is resolved as hidden content; a null descriptor resolves the promise with
      // null.
      resolvedPromise(runContentDescriptor?.withHiddenContent())
    }
  }

  companion object {
    private const val STANDARD_RUNNER = "DeployToServer"
    private const val EXIT_CODE_OK = 0
    private const val EXIT_CODE_ERROR = 1

    internal val LOG = Logger.getInstance(DockerBeforeRunRunner::class.java)

    private fun RunContentDescriptor.withHiddenContent(): RunContentDescriptor {
      // Copies the descriptor's fields into a subclass that always reports hidden content, then
      // carries over runnerLayoutUi separately because the constructor does not take it.
      return DockerBeforeRunRunnerCompanionWithHiddenContentDescriptorClosure(executionConsole, processHandler, component, displayName, icon, restartActions).also {
        it.runnerLayoutUi = this.runnerLayoutUi
      }
    }

    private fun createDockerExecutionResult(runtimePromise: CompletableFuture<DockerRuntime>,
                                            runConfig: DeployToServerRunConfiguration<DockerCloudConfiguration, DockerDeploymentConfiguration>): ExecutionResult {
      val processHandler = createProcessHandler(runtimePromise, runConfig)
      return DefaultExecutionResult(null, processHandler)
    }

    private fun createProcessHandler(promise: CompletableFuture<DockerRuntime>,
                                     runConfig: DeployToServerRunConfiguration<DockerCloudConfiguration, DockerDeploymentConfiguration>): ProcessHandler {
      return DockerBeforeRunRunnerCompanionCreateProcessHandlerClosure(runConfig, promise)
    }

    internal suspend fun waitForExitCode(runtime: DockerRuntime,
                                         runConfig: DeployToServerRunConfiguration<DockerCloudConfiguration, DockerDeploymentConfiguration>): Int {
      // A failed deferred runtime yields exit code 1 straight away, without inspecting containers;
      // the !! assumes a failed runtime always holds its exception.
      if (runtime is DockerDeferredRuntime<*> && runtime.isFailed) {
        LOG.warn(runtime.exceptionOrNull!!)
        return EXIT_CODE_ERROR
      }
      // Only single-container and compose runtimes are polled; any other runtime is logged as an
      // error and reports 1.
      return when (runtime) {
        is DockerApplicationRuntime -> waitForExitCode(runtime)
        is ComposeApplicationRuntime -> waitForExitCode(runtime, runConfig)
        else -> {
          LOG.error("Wrong runtime for before run task: $runtime")
          EXIT_CODE_ERROR
        }
      }
    }

    private suspend fun waitForExitCode(runtime: ComposeApplicationRuntime,
                                        runConfig: DeployToServerRunConfiguration<DockerCloudConfiguration, DockerDeploymentConfiguration>): Int {
      while (true) {
        // The services are re-read from the run configuration on every pass and nulls are dropped;
        // an empty list means every service runtime is watched. For example, services [web] with
        // runtimes web and db watches only web.
        val servicesFromRunConfig = runConfig.deploymentConfiguration.services.filterNotNull()
        val allServiceRuntimes = runtime.serviceRuntimes
        val serviceRuntimes = if (servicesFromRunConfig.isEmpty()) allServiceRuntimes else
          allServiceRuntimes.filter { servicesFromRunConfig.contains(it.serviceName) }
        // Allows up to three checks, 300 ms apart, for every watched container to run; the outcome
        // is then decided by the ordered checks below.
        waitABitUntil { serviceRuntimes.all { it.isAllContainerRunning() } }
        when {
          // The checks are ordered: a stopped container beats an unhealthy one, which beats a
          // health check in progress. Only the in-progress case loops, sleeping 300 ms and
          // starting the pass again. If no service runtime matches, all() is true, so the result
          // is 0.
          serviceRuntimes.any { it.isAnyContainerNotRunning() } -> {
            LOG.info("Docker compose error status: some container non running")
            return EXIT_CODE_ERROR
          }
          serviceRuntimes.any { it.isAnyContainerUnhealthy() } -> {
            LOG.info("Docker compose error status: some container is unhealthy")
            return EXIT_CODE_ERROR
          }
          serviceRuntimes.any { it.isAnyContainerCheckingHealthy() } -> {
            delay(300)
          }
          serviceRuntimes.all { it.isAllContainerRunning() } -> {
            return EXIT_CODE_OK
          }
          else -> {
            LOG.info("Docker compose not started status: ${runtime.status}")
            return EXIT_CODE_ERROR
          }
        }
      }
    }

    private suspend fun waitForExitCode(runtime: DockerApplicationRuntime): Int {
      // Gives the container up to three 300 ms tries to reach an Up status. Running or Healthy
      // then returns 0, and CheckHealthy sleeps and re-reads the status.
      waitABitUntil { runtime.status is DockerContainerStatus.Up }
      while (true) {
        val status = runtime.status
        when (status) {
          is DockerContainerStatus.Up.Running,
          is DockerContainerStatus.Up.Healthy -> {
            return EXIT_CODE_OK
          }
          is DockerContainerStatus.Up.CheckHealthy -> {
            delay(300)
            continue
          }
        }
        // Any status not matched above leaves the loop and is logged with exit code 1.
        break
      }
      LOG.info("Docker container not started status: ${runtime.status}")
      return EXIT_CODE_ERROR
    }

    /**
     * Tests the predicate up to attempts times and sleeps delay ms after each failed test. With
     * the defaults, that is at most three tests and 900 ms of sleep. It does not report whether
     * the predicate held, so callers re-read the status afterwards.
     */
    private suspend fun waitABitUntil(attempts: Int = 3, delay: Long = 300, predicate: () -> Boolean) {
      repeat(attempts) {
        if (predicate()) return
        delay(delay)
      }
    }
  }
}

/**
 * `true` if any container is being checked for healthiness (health check is in progress).
 */
internal fun ComposeServiceRuntime.isAnyContainerCheckingHealthy() =
  containers.any { it.status is DockerContainerStatus.Up.CheckHealthy }
