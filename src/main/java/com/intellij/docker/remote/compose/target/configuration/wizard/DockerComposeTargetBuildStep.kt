/*
 * Builds the chosen Docker Compose service without starting its containers, streaming the output
 * into a console, and then runs language runtime introspection against that service. _init resets
 * state and chains the build future to the introspection future. finalizeIntrospection then marks
 * the step complete on the UI thread, and isComplete reports this to the wizard. Both futures
 * print to console, a lateinit field set by createMainPanel, so the panel must be created before
 * they run. A failed build skips introspection and only logs the error.
 */
package com.intellij.docker.remote.compose.target.configuration.wizard

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerMainCoroutineScopeHolder
import com.intellij.docker.compose.cli.buildCommandLine
import com.intellij.docker.compose.cli.buildUpCommand
import com.intellij.docker.compose.cli.withEnvironmentVariablesData
import com.intellij.docker.i18n.DockerBundle
import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.target.LanguageRuntimeConfiguration
import com.intellij.execution.target.runtimeType
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.ide.wizard.AbstractWizardStepEx
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.diagnostic.logger
import com.intellij.util.text.nullize
import java.awt.BorderLayout
import java.nio.file.Paths
import java.util.concurrent.CompletableFuture
import javax.swing.JComponent
import javax.swing.JPanel

internal class DockerComposeTargetBuildStep(model: DockerComposeTargetWizardModel) :
  DockerComposeTargetStepBase(model) {
  private lateinit var console: ConsoleViewImpl
  /**
   * Reset in _init and set only by finalizeIntrospection, so the step stays incomplete until both
   * the build and the introspection have ended.
   */
  private var introspectionFinished = false

  companion object {
    @JvmStatic
    val ID: Any = DockerComposeTargetBuildStep::class.java
    private val LOG = logger<DockerComposeTargetBuildStep>()
  }

  override fun _init() {
    super._init()

    introspectionFinished = false
    model.resetLanguageConfigForIntrospection()

    setSpinningVisible(true)

    // Captured on the calling thread so that the later completion callback, which need not run on
    // the UI thread, can post back under the same modality.
    val initialModalityState = ModalityState.current()
    this.doBuildDockerComposeService()
      .thenAccept {
        // A failed introspection is logged but still finalizes, so the step completes anyway; a
        // failed build instead reaches exceptionally and never finalizes.
        this.doIntrospectDockerComposeService().handle { _, e ->
          if (e != null) {
            LOG.error(e)
          }
          finalizeIntrospection(initialModalityState)
        }
      }
      .exceptionally { e ->
        setSpinningVisible(false)
        when (e) {
          is IllegalStateException -> LOG.error(e)
          else -> LOG.warn(e)
        }
        // Returning null completes the chain normally; the spinner is hidden but
        // introspectionFinished stays false, so the step cannot be completed.
        null
      }
  }

  private fun doBuildDockerComposeService(): CompletableFuture<Unit> =
    DockerMainCoroutineScopeHolder.getInstance().future {
      // Checked before any console output; the exception fails the returned future, which _init
      // routes to exceptionally.
      if (model.subject.serviceName.isNullOrBlank()) {
        throw IllegalStateException("Compose service name must be specified but it is null or blank")
      }
      console.print(DockerBundle.message("DockerTargetTerminalStepBase.status.connecting.to.docker.daemon") + "\n",
                    ConsoleViewContentType.SYSTEM_OUTPUT)
      // On failure, prints a connection error that names the Docker Cloud API URL when the server
      // has a non-empty one, then getOrThrow rethrows so the future fails.
      val dockerRuntime = runCatching { DockerComposeTargetWizardModel.getDockerRuntime(model) }
        .onFailure {
          val subject = model.subject
          val dockerServerRef = subject.dockerServer
          val dockerCloudConfiguration = dockerServerRef?.configuration as DockerCloudConfiguration?
          val dockerApiUrl = dockerCloudConfiguration?.apiUrl
          val errorMessage = dockerApiUrl?.nullize()
                               ?.let { DockerBundle.message("DockerTargetTerminalStepBase.error.cannot.connect.to.daemon.at.0", it) }
                             ?: DockerBundle.message("DockerTargetTerminalStepBase.error.cannot.connect.to.daemon")
          console.print(errorMessage + "\n", ConsoleViewContentType.ERROR_OUTPUT)
        }.getOrThrow()
      // Read again here to obtain a non-null value, because the blank check above does not narrow
      // the property's type.
      val serviceName = model.subject.serviceName ?: error("Service name must be specified")
      // Containers are created for the service but not started
      val upCliBuilder = buildUpCommand(dockerRuntime.account)
        .withEnvironmentVariablesData(model.subject.envsData)
        .withFiles(model.subject.configurationFiles.map { fileName -> Paths.get(fileName) })
        .withServices(serviceName)
        .withProjectName(model.subject.projectName)
        .withNoStart(true)
      console.print("Building Compose service $serviceName...\n", ConsoleViewContentType.SYSTEM_OUTPUT)
      val composeCli = dockerRuntime.account.createDockerComposeCli()
      val buildCommandLine = upCliBuilder.buildCommandLine(dockerRuntime.account, updateBinaryPaths = false)
      // Both output streams are printed as normal output; the exit handler echoes the command line
      // and prints the exit code, as an error for any nonzero code.
      val execResult = composeCli.execAsync(
        buildCommandLine,
        { line: String -> console.print(line, ConsoleViewContentType.NORMAL_OUTPUT) },
        { line: String -> console.print(line, ConsoleViewContentType.NORMAL_OUTPUT) }) { exitCode ->
        val endOfCommandMsg = buildCommandLine.commandLineString + "\nFinished with exit code $exitCode\n"
        console.print(endOfCommandMsg, when (exitCode) {
          0 -> ConsoleViewContentType.SYSTEM_OUTPUT
          else -> ConsoleViewContentType.ERROR_OUTPUT
        })
      }
      // Suspends until the command ends, so introspection never starts while the build is still
      // running.
      execResult.await()
      Unit
    }

  /**
   * Returns an already completed future when no language config is set, or when its runtime type
   * gives no introspector, so _init finalizes at once in those cases.
   */
  private fun doIntrospectDockerComposeService(): CompletableFuture<LanguageRuntimeConfiguration?> {
    val languageConfigForIntrospection = model.getLanguageConfigForIntrospection()
    val disabledFuture = CompletableFuture.completedFuture(languageConfigForIntrospection)
    if (languageConfigForIntrospection == null) return disabledFuture
    val runtimeType = languageConfigForIntrospection.runtimeType
    val introspector = runtimeType?.createIntrospector(languageConfigForIntrospection)
    if (introspector == null) return disabledFuture
    val dockerRuntime = DockerComposeTargetWizardModel.getDockerRuntime(model)
    val subject = model.subject
    val introspectable = DockerComposeIntrospectable(dockerRuntime, subject, console, model.project)
    return introspector.introspect(introspectable)
  }


  override fun createMainPanel(): JComponent {
    console = ConsoleViewImpl(model.project, true)
    return JPanel(BorderLayout()).apply {
      add(console.component, BorderLayout.CENTER)
    }
  }

  override fun getPreferredFocusedComponent(): JComponent {
    return console.component
  }

  override fun getStepId(): Any {
    return ID
  }

  override fun getNextStepId(): Any {
    // Which step follows depends on whether the model holds a custom tool configuration.
    return if (model.isCustomToolConfiguration) DockerComposeConfigureCustomToolStep.ID
    else DockerComposeConfigureLanguageStep.ID
  }

  override fun getPreviousStepId(): Any {
    return DockerComposeTargetMainStep.ID
  }

  override fun doCommit(commitType: AbstractWizardStepEx.CommitType?) {
  }

  override fun isComplete(): Boolean {
    return introspectionFinished
  }

  private fun finalizeIntrospection(modalityState: ModalityState) {
    // Runs on the UI thread under the captured modality; fireStateChanged makes the wizard query
    // isComplete again, which now returns true.
    ApplicationManager.getApplication().invokeLater({
                                                      setSpinningVisible(false)
                                                      introspectionFinished = true
                                                      fireStateChanged()
                                                              }, modalityState)
  }
}
