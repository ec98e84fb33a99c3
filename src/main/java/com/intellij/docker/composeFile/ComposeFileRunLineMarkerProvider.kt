/*
 * Adds gutter run markers to keys in compose YAML files. The services group key gets a marker for
 * all services. Each service key gets a marker whose icon and tooltip follow that service's
 * current status. getInfo finds the key's meta type, looks up the status through the companion
 * helpers and builds actions with a run-configuration creator. A service marker also creates the
 * project-level Refresher, which hears Docker server events, debounces them and hands a signal to
 * a collector so highlighting restarts and markers are recomputed.
 */
package com.intellij.docker.composeFile

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.docker.DockerRunConfigurationCreator
import com.intellij.docker.DockerRunLineMarkerProviderBase
import com.intellij.docker.agent.events.DockerEvent
import com.intellij.docker.compose.DockerComposeServiceActions.ForAllServices
import com.intellij.docker.compose.DockerComposeServiceActions.ForSingleService
import com.intellij.docker.composeFile.dsl.Markers
import com.intellij.docker.composeFile.i18n.DockerComposeBundle
import com.intellij.docker.composeFile.model.ComposeMetaTypeProvider
import com.intellij.docker.runtimes.ComposeServiceStatus
import com.intellij.docker.runtimes.DockerServerRuntime
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.lineMarker.RunLineMarkerContributor
import com.intellij.icons.AllIcons
import com.intellij.lang.injection.InjectedLanguageManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.CheckedDisposable
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.util.messages.MessageBusConnection
import javax.swing.Icon
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.launch
import org.jetbrains.yaml.YAMLTokenTypes
import org.jetbrains.yaml.psi.YAMLKeyValue

class ComposeFileRunLineMarkerProvider : DockerRunLineMarkerProviderBase() {
  override fun getInfo(psi: PsiElement): RunLineMarkerContributor.Info? {
    // Elements inside an injection host get no marker, so YAML injected into other files is
    // skipped.
    if (InjectedLanguageManager.getInstance(psi.project).getInjectionHost(psi) != null) {
      return null
    }

    // Only the key token of a key-value pair in a compose file qualifies, so the marker sits on
    // the key text and not on the whole pair.
    if (psi.node?.elementType === YAMLTokenTypes.SCALAR_KEY && psi.parent is YAMLKeyValue && isFromComposeFile(psi)) {
      val yamlKeyValue = psi.parent as YAMLKeyValue
      val keyValueMetaType = ComposeMetaTypeProvider.getInstance().getKeyValueMetaType(yamlKeyValue)
      if (keyValueMetaType != null) {
        val metaType = keyValueMetaType.metaType
        return when (metaType) {
          is Markers.TopLevelServicesGroup -> {
            createInfo(
              psi,
              AllIcons.RunConfigurations.TestState.Run_run,
              { _, _ ->
                DockerComposeBundle.message("ComposeFileRunLineMarkerProvider.AllServicesLineMarkerInfo.tooltip")
              },
              { psiElement ->
                ForAllServices(defaultHelper(psi), psiElement).createActions().toTypedArray()
              }
            )
          }

          is Markers.SingleComposeService -> {
            // Creates the project Refresher if needed, so later Docker events refresh this marker;
            // the returned service is not used.
            setupRefresher(psi)
            val service: YAMLKeyValue = yamlKeyValue
            // Status is null when no compose project name can be found, and the plain run icon is
            // used then.
            val status = getServiceStatus(service, psi.project)
            val iconToUse = if (status == null) AllIcons.RunConfigurations.TestState.Run else getServiceActionIcon(status)

            createInfo(
              psi,
              iconToUse,
              { _, _ ->
                val serviceName = yamlKeyValue.keyText
                // Only UP picks the restart tooltip; every other status, and null, picks the up
                // tooltip.
                if (status == ComposeServiceStatus.UP) {
                  DockerComposeBundle.message("ComposeFileRunLineMarkerProvider.ServiceLineMarkerInfo.restart.tooltip", serviceName)
                } else {
                  DockerComposeBundle.message("ComposeFileRunLineMarkerProvider.ServiceLineMarkerInfo.up.tooltip", serviceName)
                }
              },
              { psiElement ->
                arrayOf(
                  ForSingleService(
                    yamlKeyValue.keyText,
                    defaultHelper(psi),
                    psiElement!!
                  ).createActions()
                ).flatMap {
                  it
                }.toTypedArray<AnAction>()
              }
            )
          }

          else -> {
            null
          }
        }
      }
    }
    return null
  }

  /**
   * Created lazily once per project, on the first getService call from setupRefresher.
   */
  @Service(Service.Level.PROJECT)
  internal class Refresher(project: Project, scope: CoroutineScope) : DockerServerRuntime.DockerServerListener,
                                                                      CheckedDisposable {
    /**
     * Connects to the application-wide bus, so events from every Docker server arrive here until
     * dispose disconnects it.
     */
    private val myBusConnection: MessageBusConnection = ApplicationManager.getApplication().getMessageBus().connect()
    /**
     * Replay 1 with DROP_OLDEST means tryEmit never fails and a burst keeps one pending signal;
     * for example, 20 events within 500 ms lead to a single refresh once the debounce settles.
     */
    private val myFlow = MutableSharedFlow<Unit>(1, 0, BufferOverflow.DROP_OLDEST)

    init {
      // Subscribing before the manager fields below are set works because the listener methods
      // only touch myFlow, which is already initialized.
      myBusConnection.subscribe(DockerServerRuntime.EVENTS_TOPIC, this)
    }

    internal val myFileEditorManager = FileEditorManager.getInstance(project)
    internal val myPsiManager = PsiManager.getInstance(project)
    internal val myDaemonCodeAnalyzer = DaemonCodeAnalyzer.getInstance(project)

    /**
     * Volatile because dispose and the collecting coroutine may run on different threads.
     */
    @Volatile
    private var myIsDisposed = false

    init {
      // Docker events are debounced before the editors get refreshed
      scope.launch {
        // The check runs only when a value arrives, so after dispose collection ends at the next
        // emitted signal.
        myFlow.takeWhile {
            !isDisposed()
          }.debounce(500)
          .collectLatest(ComposeFileRunLineMarkerProviderRefresherClosure1x2(this@Refresher))
      }
    }

    override fun dispose() {
      myIsDisposed = true
      myBusConnection.disconnect()
    }

    override fun isDisposed(): Boolean {
      return myIsDisposed
    }

    override fun onConnected(docker: DockerServerRuntime) {
      myFlow.tryEmit(Unit)
    }

    override fun onDockerEvent(docker: DockerServerRuntime, event: DockerEvent) {
      myFlow.tryEmit(Unit)
    }

    override fun onDisconnect(docker: DockerServerRuntime) {
      myFlow.tryEmit(Unit)
    }
  }

  companion object {
    private fun setupRefresher(psi: PsiElement) {
      psi.project.getService(Refresher::class.java)
    }

    private fun getServiceStatus(service: YAMLKeyValue, project: Project): ComposeServiceStatus? {
      val serviceName = service.keyText
      val composeProjectName = getComposeProjectName(service)
      return if (composeProjectName == null) null else findFirstNotNullComposeStatus(project, composeProjectName, serviceName)
    }

    private fun getServiceActionIcon(status: ComposeServiceStatus): Icon {
      return when (status) {
        // Running states get the restart icon and stopped ones the run icon; the when lists every
        // status, so it needs no else branch.
        ComposeServiceStatus.UP, ComposeServiceStatus.HEALTHY, ComposeServiceStatus.UNHEALTHY -> AllIcons.Actions.Restart
        ComposeServiceStatus.STOPPED, ComposeServiceStatus.WITHOUT_CONTAINERS -> AllIcons.RunConfigurations.TestState.Run
        ComposeServiceStatus.ERROR -> AllIcons.RunConfigurations.TestState.Yellow2
      }
    }

    private fun defaultHelper(psiElement: PsiElement): DockerRunConfigurationCreator {
      // Each call builds a new creator bound to the default Run executor.
      return DockerRunConfigurationCreator(psiElement.project, DefaultRunExecutor.getRunExecutorInstance())
    }
  }
}
