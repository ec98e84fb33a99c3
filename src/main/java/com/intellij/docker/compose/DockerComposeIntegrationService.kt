package com.intellij.docker.compose

import com.intellij.docker.agent.util.getEffectiveDockerComposeProjectName
import com.intellij.docker.compose.cli.buildRunCommand
import com.intellij.docker.compose.cli.run
import com.intellij.docker.compose.service.commands.ServiceCmdExecUtils
import com.intellij.docker.compose.service.commands.SharedVolume
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime
import com.intellij.execution.process.CapturingProcessRunner
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProgressManager
import com.intellij.util.ui.EDT
import java.nio.file.Path
import java.util.concurrent.CountDownLatch

@Service(Service.Level.APP)
class DockerComposeIntegrationService {

  private val processed = HashMap<SharedVolumeKey, CountDownLatch>()
  private val lock = Object()

  /**
   * Updates in-container shared volume from host's shared volume.
   * Calls `docker compose run` for the volume's service.
   *
   * This is a blocking method, that blocks current thread until the current volume population ends.
   * However, if there is the same volume population is started already -- it doesn't starts another population,
   * but simply awaits it to finish.
   *
   * Each volume is populated once for each account and compose project.
   */
  @JvmOverloads
  fun prePopulateSharedVolume(dockerRuntime: RemoteDockerRuntime, projectName: String?, configurationPaths: List<Path>, configurationVersion: String?, volume: SharedVolume, envs: Map<String, String>? = null): Unit {
    // the helpers configuration is written to a separate file and appended to the list of configuration files
    val helpersConfigurationFile = ServiceCmdExecUtils.writeDockerComposeOverrideYml(ServiceCmdExecUtils.setupSharedService(configurationVersion, volume))
    val composeProjectName = getEffectiveDockerComposeProjectName(projectName, configurationPaths, envs)

    // for each account it is populated once for each project
    val (latch, doActualPrePopulate) = synchronized(lock) {
      // Keyed by account API URL, effective compose project name and volume name, so the same
      // volume in another project or account is populated separately.
      val key = SharedVolumeKey(dockerRuntime.account.apiUrl, composeProjectName, volume.volumeName)

      processed[key]?.let { it to false }
      ?: CountDownLatch(1).also { processed[key] = it } to true
    }

    if (doActualPrePopulate) {
      // The helpers override file is appended last so its service definition is layered over the
      // user's configuration files.
      try {
        return doPrePopulateSharedVolume(dockerRuntime, configurationPaths + listOf(helpersConfigurationFile.toPath()), volume, projectName, envs)
      }
      finally {
        // Counting down in finally releases waiting callers even when population throws; the key
        // stays recorded, so a failed population is not retried.
        latch.countDown()
      }
    }
    else {
      // Waiters return without learning whether the population succeeded.
      latch.await()
    }
  }

  private fun doPrePopulateSharedVolume(dockerRuntime: RemoteDockerRuntime, configurationPaths: List<Path>, volume: SharedVolume, projectName: String?, envs: Map<String, String>?) {
    LOG.info("Populate shared volume ${volume.volumeName}")
    val command = buildRunCommand(dockerRuntime.account)
      .withFiles(configurationPaths)
      .withRemove(true)
      .withService(volume.serviceName)
      // do not inject ports
      .withProjectName(projectName)
      .withEnvironment(envs)
      .withDetached(false)
    val progressText = DockerBundle.message("DockerComposeIntegrationService.progress.title.updating.volume", volume.volumeName)
    // On the EDT the blocking compose run is moved under a modal cancellable progress; off the EDT
    // it runs directly with the current thread's indicator, which may be null.
    if (EDT.isCurrentThreadEdt()) {
      ProgressManager.getInstance().runProcessWithProgressSynchronously({
        CapturingProcessRunner(command.run(dockerRuntime, ProgressManager.getInstance().progressIndicator)).runProcess()
      }, progressText, true, null)
    }
    else {
      CapturingProcessRunner(command.run(dockerRuntime, ProgressManager.getInstance().progressIndicator)).runProcess()
    }
  }

  private data class SharedVolumeKey(
    val account: String,
    val composeProjectName: String?,
    val volumeName: String
  )




  companion object {
    @JvmStatic
    fun getInstance(): DockerComposeIntegrationService {
      return service()
    }

    private val LOG = Logger.getInstance(DockerComposeIntegrationService::class.java)
  }
}
