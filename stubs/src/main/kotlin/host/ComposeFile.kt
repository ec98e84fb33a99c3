// The example host's gutter of a project file and its run configuration editor (the IDE's part): open the file as the editor
// does, ask the registered run line marker contributors and line marker providers for its markers, print them, click one;
// show a new run configuration's editor as Edit Configurations does.
package host

import com.intellij.codeInsight.daemon.LineMarkerProvider
import com.intellij.execution.RunManager
import com.intellij.execution.lineMarker.RunLineMarkerContributor
import com.intellij.execution.ui.FragmentedSettingsEditor
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.remoteServer.ServerType
import com.intellij.remoteServer.configuration.RemoteServer
import com.intellij.remoteServer.configuration.RemoteServersManager
import com.intellij.remoteServer.configuration.deployment.DeploymentSource
import com.intellij.remoteServer.impl.configuration.deployment.DeployToServerConfigurationTypesRegistrar
import com.intellij.remoteServer.impl.configuration.deployment.DeployToServerRunConfiguration
import java.awt.event.MouseEvent
import java.nio.file.Path
import javax.swing.Icon
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.SwingUtilities

/**
 * `line-markers FILE [LINE]`: the gutter of project file FILE, each marker (`[marker] FILE:LINE ICON: TOOLTIP`, ICON
 * the name of the `AllIcons` icon it shows); with LINE, a mouse click on that line's run marker (its popup, if it shows one,
 * takes the item given by a preceding `choose`), then how the run it started ended.
 *
 * `run-config-editor TYPE server=NAME key=value...`: the editor that Edit Configurations shows for a new run configuration of
 * the Docker server type (TYPE and the keys as for `run-config`), shown as a dialog; then the choices of its combo boxes and
 * the messages of its checks.
 */
object ComposeFile {
  private class Marker(val line: Int, val element: PsiElement, val icon: Icon?, val tooltip: String?, val action: AnAction?)

  fun lineMarkers(project: Project, path: String, clickLine: Int?, timeoutSeconds: Long) {
    val vFile = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(Path.of(project.basePath!!).resolve(path))
                ?: throw IllegalArgumentException("no file $path")
    val file = PsiManager.getInstance(project).findFile(vFile) ?: throw IllegalArgumentException("no PSI for $path")
    val markers = collect(file)
    for (marker in markers) println("[marker] $path:${marker.line} ${iconName(marker.icon)}: ${marker.tooltip ?: ""}")
    if (clickLine == null) return
    val marker = markers.firstOrNull { it.line == clickLine && it.action != null } ?: throw IllegalArgumentException("no run marker on line $clickLine")
    val action = marker.action!!
    val component = JPanel()
    val click = MouseEvent(component, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 8, 8, 1, false, MouseEvent.BUTTON1)
    val context = DataContext { dataId -> if (CommonDataKeys.PROJECT.`is`(dataId)) project else null }
    RunConfigs.lastDeployment = null
    SwingUtilities.invokeAndWait { action.actionPerformed(AnActionEvent(context, action.templatePresentation.clone(), "EditorGutter", click)) }
    println("[host] clicked the marker on $path:$clickLine")
    RunConfigs.printOutcome(timeoutSeconds)
  }

  fun showRunConfigEditor(project: Project, args: List<String>) {
    val values = args.drop(1).associate { it.substringBefore('=') to it.substringAfter('=') }
    val serverType = ServerType.EP_NAME.extensionList.first { it.id == "docker" }
    val factory = DeployToServerConfigurationTypesRegistrar.getInstance().getConfigurationType(serverType).configurationFactories.first { it.id == args.first() }
    val settings = RunManager.getInstance(project).createConfiguration(args.first(), factory)
    val configuration = settings.configuration as DeployToServerRunConfiguration<*, *>
    val server = RemoteServersManager.getInstance().servers.first { it.name == values["server"] && it.type == serverType }
    configuration.serverName = server.name
    val deployment: Any = configuration.deploymentConfiguration
    for ((key, value) in values) if (key != "server") {
      val setter = deployment.javaClass.methods.first { it.name == "set" + key.replaceFirstChar { c -> c.uppercase() } && it.parameterCount == 1 }
      setter.invoke(deployment, if (List::class.java.isAssignableFrom(setter.parameterTypes[0])) value.split(',') else value)
    }
    // The deployment part of the run configuration's editor, as the server type's configurator makes it for the source and server.
    val configurator: Any = serverType.createDeploymentConfigurator(project)
    @Suppress("UNCHECKED_CAST")
    val editor = configurator.javaClass.getMethod("createEditor", DeploymentSource::class.java, RemoteServer::class.java)
      .invoke(configurator, configuration.deploymentSource, server) as SettingsEditor<Any>
    var component: JComponent? = null
    SwingUtilities.invokeAndWait { editor.resetFrom(deployment); component = editor.component }
    val dialog = object : DialogWrapper(project, true) {
      init { title = "Edit Configuration: ${settings.name}"; init() }
      override fun createCenterPanel(): JComponent = component!!
    }
    val ok = dialog.showAndGet()
    SwingUtilities.invokeAndWait {
      fun walk(c: java.awt.Component) {
        if (c is JComboBox<*>) println("[editor] choices: " + (0 until c.model.size).joinToString(" | ") { c.model.getElementAt(it).toString() })
        if (c is java.awt.Container) c.components.forEach(::walk)
      }
      walk(component!!)
      editor.applyTo(deployment)
      if (editor is FragmentedSettingsEditor<Any>) editor.validateFragments(deployment).forEach { println("[editor] check: ${it.message}") }
    }
    if (ok) RunManager.getInstance(project).addConfiguration(settings)
  }

  /** What the editor's line-marker pass asks of every element of the file. */
  private fun collect(file: PsiFile): List<Marker> {
    val area = ApplicationManager.getApplication().extensionArea
    val contributors = area.getExtensionPoint<Any>("com.intellij.runLineMarkerContributor").extensionList.filterIsInstance<RunLineMarkerContributor>()
    val providers = area.getExtensionPoint<Any>("com.intellij.codeInsight.lineMarkerProvider").extensionList.filterIsInstance<LineMarkerProvider>()
    val text = file.text
    fun lineOf(offset: Int) = text.substring(0, offset.coerceAtMost(text.length)).count { it == '\n' } + 1
    val markers = ArrayList<Marker>()
    fun walk(element: PsiElement) {
      for (contributor in contributors) {
        val info = contributor.getInfo(element) ?: continue
        markers.add(Marker(lineOf(element.textRange.startOffset), element, info.icon, info.tooltipProvider?.`fun`(element), info.actions.firstOrNull()))
      }
      if (element.language == file.language) {
        for (provider in providers) {
          val info = runCatching { provider.getLineMarkerInfo(element) }.getOrNull() ?: continue
          markers.add(Marker(lineOf(info.range.startOffset), element, null, null, null))
        }
      }
      generateSequence(element.firstChild) { it.nextSibling }.forEach(::walk)
    }
    walk(file)
    return markers
  }

  /** The name of the `AllIcons` icon (as `Group.Name`), the stand-in's icons being blank but each its own object. */
  private fun iconName(icon: Icon?): String {
    if (icon == null) return "(no icon)"
    fun search(cls: Class<*>, prefix: String): String? {
      for (field in cls.fields) if (field.type == Icon::class.java && field.get(null) === icon) return prefix + field.name
      for (nested in cls.classes) search(nested, "$prefix${nested.simpleName}.")?.let { return it }
      return null
    }
    return search(AllIcons::class.java, "") ?: icon.javaClass.simpleName
  }
}
