// The example host that stands in for the IDE: it reads the plug-in's descriptor, registers what it names in the IDE platform stand-in, opens a project folder and runs the commands given on its command line.
package host

import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.execution.services.ServiceViewContributor
import com.intellij.execution.services.ServiceViewDescriptor
import com.intellij.execution.services.ServiceViewProvidingContributor
import com.intellij.ide.AppLifecycleListener
import com.intellij.notification.Notification
import com.intellij.notification.NotificationGroupManager
import com.intellij.notification.Notifications
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.impl.ComponentManagerBase
import com.intellij.openapi.options.advanced.AdvancedSettings
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ex.ProjectManagerEx
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.registry.Registry
import com.intellij.remoteServer.ServerType
import com.intellij.remoteServer.configuration.RemoteServer
import com.intellij.remoteServer.configuration.RemoteServersManager
import com.intellij.util.messages.Topic
import org.w3c.dom.Element
import java.awt.Component
import java.awt.Container
import java.lang.reflect.Modifier
import java.net.URL
import java.nio.file.Path
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import javax.swing.AbstractButton
import javax.swing.JComboBox
import javax.swing.JLabel
import javax.swing.SwingUtilities
import javax.swing.text.JTextComponent
import javax.xml.parsers.DocumentBuilderFactory

/**
 * The IDE's part, and no more: `host.ExampleHost [options] COMMAND...`.
 *
 * Options: `--project DIR` (default: the current folder), `--descriptor FILE` (default: META-INF/plugin.xml
 * from the class path), `--dialogs ok|cancel` (how shown dialogs are answered, default cancel),
 * `--messages yes|no` (how yes/no messages are answered, default yes), `--settle MS` (how long to let the
 * plug-in's background work run after a command, default 2000), `--timeout S` (connect timeout, default 60).
 *
 * Commands (chained in one run): `add-connection NAME URL [configurator=ID]`, `connect NAME`, `tree`,
 * `action ACTION_ID NODE_PATH` (NODE_PATH: node names joined by '/', starting at a connection or
 * contributor name), `details NODE_PATH`, `disconnect NAME`, `delete NAME`, `sleep MS`, `registered`.
 */
object ExampleHost {
  private var dialogsOk = false
  private var messagesYes = true
  private var settleMillis = 2000L
  private var timeoutSeconds = 60L

  private val warnings = mutableListOf<String>()
  private val projectServices = mutableListOf<Pair<Class<*>, Class<*>>>()
  private val registered = mutableListOf<String>()

  @JvmStatic
  fun main(args: Array<String>) {
    System.setProperty("java.awt.headless", System.getProperty("java.awt.headless") ?: "true")
    var projectDir: Path = Path.of(".")
    var descriptor: URL? = null
    val commands = ArrayList<String>()
    var i = 0
    while (i < args.size) {
      when (args[i]) {
        "--project" -> projectDir = Path.of(args[++i])
        "--descriptor" -> descriptor = Path.of(args[++i]).toUri().toURL()
        "--dialogs" -> dialogsOk = args[++i] == "ok"
        "--messages" -> messagesYes = args[++i] != "no"
        "--settle" -> settleMillis = args[++i].toLong()
        "--timeout" -> timeoutSeconds = args[++i].toLong()
        else -> commands.add(args[i])
      }
      i++
    }
    var exitCode = 0
    try {
      installHooks()
      val url = descriptor ?: findDescriptor()
      if (url == null) {
        println("[host] no META-INF/plugin.xml on the class path")
        exitCode = 2
      }
      else {
        println("[host] descriptor: $url")
        registerDescriptor(url)
        println("[host] registered ${registered.size} entries, ${warnings.size} warnings")
        val project = ProjectManagerEx.getInstanceEx().openProject(projectDir)
        for ((iface, impl) in projectServices) (project as? ComponentManagerBase)?.registerService(iface, impl)
        println("[host] opened project ${project.name} at ${project.basePath}")
        exitCode = runCommands(project, commands)
      }
    }
    catch (e: Throwable) {
      println("[host] failed: $e")
      e.printStackTrace(System.out)
      exitCode = 1
    }
    System.out.flush()
    Runtime.getRuntime().halt(exitCode)
  }

  // ---------------------------------------------------------------- what the plug-in shows

  private fun installHooks() {
    Notifications.Bus.addListener(object : Notifications {
      override fun notify(notification: Notification) {
        println("[notification] ${notification.type} ${notification.groupId}: ${strip(notification.title)}: ${strip(notification.content)}")
      }
    })
    Messages.setHostAnswer { shown ->
      println("[message] ${shown.kind}: ${strip(shown.title)}: ${strip(shown.message)} ${shown.buttons}")
      if (shown.kind.contains("yes", ignoreCase = true) || shown.kind.contains("ok", ignoreCase = true)) {
        if (messagesYes) Messages.YES else Messages.NO
      }
      else null
    }
    DialogWrapper.setHostAnswer { dialog ->
      println("[dialog] ${dialog.javaClass.name}: ${strip(dialog.title)}")
      dialog.contentPanel?.let { printFields(it, "  ") }
      println("[dialog] answered ${if (dialogsOk) "OK" else "Cancel"}")
      dialogsOk
    }
  }

  /** Prints the labelled fields of a panel: each label with the value of the field after it. */
  private fun printFields(root: Component, indent: String) {
    val components = ArrayList<Component>()
    fun walk(c: Component) {
      components.add(c)
      if (c is Container) c.components.forEach(::walk)
    }
    walk(root)
    var label: String? = null
    for (c in components) {
      when (c) {
        is JLabel -> {
          label?.let { println("$indent$it") }
          label = strip(c.text)
        }
        is JTextComponent -> { println("$indent${label ?: "(field)"}: ${c.text}"); label = null }
        is JComboBox<*> -> { println("$indent${label ?: "(choice)"}: ${c.selectedItem}"); label = null }
        is AbstractButton -> if (!c.text.isNullOrBlank()) {
          println("$indent${label?.let { "$it: " } ?: ""}[${if (c.isSelected) "x" else " "}] ${strip(c.text)}"); label = null
        }
      }
    }
    label?.let { println("$indent$it") }
  }

  private fun strip(text: String?): String = text?.replace(Regex("<[^>]+>"), "")?.trim() ?: ""

  // ---------------------------------------------------------------- the descriptor

  private fun findDescriptor(): URL? {
    val loader = ExampleHost::class.java.classLoader
    val all = loader.getResources("META-INF/plugin.xml").toList()
    return all.firstOrNull { it.readText().contains("com.intellij.docker") } ?: all.firstOrNull()
  }

  private fun warn(text: String) {
    warnings.add(text)
    println("[host] warning: $text")
  }

  private fun loadClass(name: String): Class<*>? =
    try {
      Class.forName(name, false, ExampleHost::class.java.classLoader)
    }
    catch (e: Throwable) {
      warn("cannot load class $name ($e)")
      null
    }

  /** Makes an instance the way the IDE does for a descriptor entry: a Kotlin object, a named static field, or the no-argument constructor. */
  private fun instantiate(name: String, fieldName: String? = null): Any? {
    val cls = loadClass(name) ?: return null
    return try {
      if (fieldName != null) {
        return cls.getDeclaredField(fieldName).also { it.isAccessible = true }.get(null)
      }
      val objectInstance = cls.declaredFields.firstOrNull { it.name == "INSTANCE" && Modifier.isStatic(it.modifiers) && it.type == cls }
      if (objectInstance != null) return objectInstance.get(null)
      val constructor = cls.declaredConstructors.firstOrNull { it.parameterCount == 0 }
      if (constructor == null) {
        warn("$name has no constructor without arguments")
        return null
      }
      constructor.isAccessible = true
      constructor.newInstance()
    }
    catch (e: Throwable) {
      val cause = (e as? java.lang.reflect.InvocationTargetException)?.targetException ?: e
      warn("cannot create $name ($cause)")
      null
    }
  }

  private fun Element.children(): List<Element> =
    (0 until childNodes.length).map { childNodes.item(it) }.filterIsInstance<Element>()

  private fun Element.attr(name: String): String? = getAttribute(name).takeIf { it.isNotEmpty() }

  private fun registerDescriptor(url: URL) {
    val factory = DocumentBuilderFactory.newInstance()
    val root = url.openStream().use { factory.newDocumentBuilder().parse(it) }.documentElement
    val app = ApplicationManager.getApplication()
    val area = app.extensionArea

    for (section in root.children()) {
      when (section.tagName) {
        "extensionPoints" -> for (ep in section.children()) {
          val name = ep.attr("qualifiedName") ?: "${root.attr("id") ?: "com.intellij"}.${ep.attr("name")}"
          val iface = (ep.attr("interface") ?: ep.attr("beanClass"))?.let(::loadClass)
          area.registerExtensionPoint(name, iface)
          registered.add("extension point $name")
        }
        "extensions" -> {
          val ns = section.attr("defaultExtensionNs") ?: "com.intellij"
          for (ext in section.children()) registerExtension(ns, ext)
        }
        "applicationListeners" -> for (listener in section.children()) registerListener(listener)
      }
    }
    root.children().filter { it.tagName == "actions" }.forEach(::registerActions)

    // The application has started: tell the listeners, as the IDE does.
    app.messageBus.syncPublisher(AppLifecycleListener.TOPIC).appStarted()
  }

  private fun registerExtension(ns: String, ext: Element) {
    val app = ApplicationManager.getApplication() as? ComponentManagerBase
    when (ext.tagName) {
      "applicationService", "projectService" -> {
        val implName = ext.attr("serviceImplementation") ?: return warn("${ext.tagName} without serviceImplementation")
        val impl = loadClass(implName) ?: return
        val iface = ext.attr("serviceInterface")?.let(::loadClass) ?: impl
        if (ext.tagName == "applicationService") app?.registerService(iface, impl) else projectServices.add(iface to impl)
        registered.add("${ext.tagName} ${iface.name} -> ${impl.name}")
      }
      "notificationGroup" -> {
        val id = ext.attr("id") ?: return
        NotificationGroupManager.getInstance().getNotificationGroup(id)
        registered.add("notification group $id")
      }
      "advancedSetting" -> {
        val id = ext.attr("id") ?: return
        AdvancedSettings.registerDefault(id, ext.attr("default") ?: "")
        registered.add("advanced setting $id=${ext.attr("default")}")
      }
      "registryKey" -> {
        val key = ext.attr("key") ?: return
        Registry.setValue(key, ext.attr("defaultValue") ?: "")
        registered.add("registry key $key=${ext.attr("defaultValue")}")
      }
      "internalFileTemplate" -> registered.add("file template ${ext.attr("name")} (read from fileTemplates/internal by the stand-in)")
      else -> {
        val epName = "$ns.${ext.tagName}"
        val className = ext.attr("implementation") ?: ext.attr("implementationClass") ?: ext.attr("instance")
                        ?: ext.attr("class") ?: ext.children().firstOrNull { it.tagName == "className" }?.textContent?.trim()
        if (className == null) return warn("$epName entry names no class")
        val instance = instantiate(className, ext.attr("fieldName")) ?: return
        ApplicationManager.getApplication().extensionArea.getExtensionPoint<Any>(epName).registerExtension(instance)
        registered.add("extension $epName: $className")
      }
    }
  }

  private fun registerListener(listener: Element) {
    val className = listener.attr("class") ?: return
    val topicClass = listener.attr("topic")?.let(::loadClass) ?: return
    val instance = instantiate(className) ?: return
    val topic = findTopic(topicClass) ?: return warn("no Topic field found for ${topicClass.name}")
    @Suppress("UNCHECKED_CAST")
    ApplicationManager.getApplication().messageBus.connect().subscribe(topic as Topic<Any>, instance)
    registered.add("listener $className on ${topicClass.name}")
  }

  /** The topic a listener interface publishes on: its static Topic field, or the one its companion holds. */
  private fun findTopic(listenerClass: Class<*>): Topic<*>? {
    for (owner in listOfNotNull(listenerClass, listenerClass.enclosingClass)) {
      owner.declaredFields.firstOrNull { Modifier.isStatic(it.modifiers) && Topic::class.java.isAssignableFrom(it.type) }?.let {
        it.isAccessible = true
        val topic = it.get(null) as Topic<*>
        if (topic.listenerClass == listenerClass) return topic
      }
      val companion = owner.declaredFields.firstOrNull { it.name == "Companion" && Modifier.isStatic(it.modifiers) }?.also { it.isAccessible = true }?.get(null)
      if (companion != null) {
        for (m in companion.javaClass.declaredMethods) {
          if (m.parameterCount == 0 && Topic::class.java.isAssignableFrom(m.returnType)) {
            m.isAccessible = true
            val topic = m.invoke(companion) as Topic<*>
            if (topic.listenerClass == listenerClass) return topic
          }
        }
      }
    }
    return null
  }

  private fun registerActions(actions: Element) {
    val manager = ActionManager.getInstance()
    val wiring = ArrayList<Pair<Element, AnAction>>()
    val failed = HashSet<String>()

    fun define(e: Element): AnAction? {
      val id = e.attr("id")
      val action: AnAction? = when (e.tagName) {
        "action" -> e.attr("class")?.let { instantiate(it) as? AnAction }
        "group" -> (e.attr("class")?.let { instantiate(it) as? AnAction }) ?: DefaultActionGroup()
        else -> null
      }
      if (action == null) {
        if (e.tagName == "action" || e.tagName == "group") {
          id?.let(failed::add)
          println("[host] action ${id ?: "?"} not registered")
        }
        return null
      }
      val presentation = action.templatePresentation
      if (presentation.text.isNullOrEmpty()) e.attr("text")?.let { presentation.setText(it) }
      if (presentation.description.isNullOrEmpty()) e.attr("description")?.let { presentation.setDescription(it) }
      if (action is ActionGroup && e.attr("popup") == "true") action.isPopup = true
      if (id != null) {
        manager.registerAction(id, action)
        registered.add("${e.tagName} $id: ${action.javaClass.name}")
      }
      wiring.add(e to action)
      if (e.tagName == "group") e.children().filter { it.tagName == "action" || it.tagName == "group" }.forEach { define(it) }
      return action
    }
    actions.children().forEach { define(it) }

    // Second pass: the children of groups and the add-to-group entries (references may point forward).
    val defined = wiring.associate { it.first to it.second }
    for ((e, action) in wiring) {
      if (e.tagName == "group") {
        for (child in e.children()) {
          val member: AnAction? = when (child.tagName) {
            "action", "group" -> defined[child]
            "reference" -> (child.attr("ref") ?: child.attr("id"))?.let { ref -> manager.getAction(ref) ?: run { if (ref !in failed) warn("reference $ref not registered"); null } }
            "separator" -> Separator.getInstance()
            else -> null
          }
          if (member != null) {
            if (action is DefaultActionGroup) action.add(member) else warn("group ${e.attr("id")} is no DefaultActionGroup; ${child.tagName} not added")
          }
        }
      }
      for (add in e.children().filter { it.tagName == "add-to-group" }) {
        val target = add.attr("group-id")?.let(manager::getAction)
        if (target is DefaultActionGroup) target.add(action)
        else println("[host] note: ${e.attr("id")} would be added to ${add.attr("group-id")}, which the stand-in does not hold")
      }
    }
  }

  // ---------------------------------------------------------------- commands

  private fun runCommands(project: Project, commands: List<String>): Int {
    var failures = 0
    var i = 0
    fun next(what: String): String = commands.getOrNull(++i) ?: throw IllegalArgumentException("missing $what")
    while (i < commands.size) {
      val command = commands[i]
      println("[host] > $command")
      try {
        when (command) {
          "add-connection" -> {
            val name = next("NAME")
            val url = next("URL")
            var configurator: String? = null
            if (commands.getOrNull(i + 1)?.startsWith("configurator=") == true) configurator = commands[++i].substringAfter('=')
            addConnection(name, url, configurator)
          }
          "connect" -> connect(project, next("NAME"))
          "disconnect" -> performOnNode(project, "Docker.RemoteServers.Disconnect", next("NAME"))
          "delete" -> performOnNode(project, "Docker.RemoteServers.DeleteConnection", next("NAME"))
          "tree" -> printTree(project)
          "action" -> {
            val id = next("ACTION_ID")
            performOnNode(project, id, next("NODE_PATH"))
          }
          "details" -> printDetails(project, next("NODE_PATH"))
          "sleep" -> Thread.sleep(next("MS").toLong())
          "registered" -> registered.forEach { println("  $it") }
          else -> throw IllegalArgumentException("unknown command $command")
        }
      }
      catch (e: Throwable) {
        failures++
        val cause = (e as? java.lang.reflect.InvocationTargetException)?.targetException ?: e
        println("[host] $command failed: $cause")
      }
      i++
    }
    return if (failures == 0) 0 else 1
  }

  private fun dockerServerType(): ServerType<*> =
    ServerType.EP_NAME.extensionList.firstOrNull { it.id == "docker" }
    ?: throw IllegalStateException("no server type 'docker' is registered (is the plug-in on the class path?)")

  private fun findServer(name: String): RemoteServer<*> =
    RemoteServersManager.getInstance().servers.firstOrNull { it.name == name && it.type.id == "docker" }
    ?: throw IllegalArgumentException("no Docker connection named $name")

  private fun setProperty(target: Any, property: String, value: Any?) {
    val setter = "set" + property.replaceFirstChar { it.uppercase() }
    val method = target.javaClass.methods.firstOrNull { it.name == setter && it.parameterCount == 1 }
                 ?: throw IllegalStateException("${target.javaClass.name} has no $setter")
    method.invoke(target, value)
  }

  /** What the settings dialog does when the user fills in a new connection and presses OK. */
  private fun addConnection(name: String, url: String, configuratorId: String?) {
    val type = dockerServerType()
    val manager = RemoteServersManager.getInstance()
    @Suppress("UNCHECKED_CAST")
    val server = manager.createServer(type as ServerType<com.intellij.remoteServer.configuration.ServerConfiguration>, name)
    val configuration: Any = server.configuration
    val id = configuratorId ?: if (url.startsWith("unix:") || url.startsWith("npipe:")) "DockerDefaultConnectionConfigurator"
                               else "DockerTcpConnectionConfigurator"
    setProperty(configuration, "customConfiguratorId", id)
    setProperty(configuration, "apiUrl", url)
    setProperty(configuration, "certificatesPath", "")
    manager.addServer(server)
    println("[host] added connection $name ($id, $url)")
  }

  /** What the Connect action does: mark the connection as connected and wait for the plug-in's connection. */
  private fun connect(project: Project, name: String) {
    val server = findServer(name)
    setProperty(server.configuration, "connected", true)
    val managerClass = Class.forName("com.intellij.docker.DockerServerRuntimesManager")
    val manager = managerClass.getMethod("getInstance", Project::class.java).invoke(null, project)
    val future = managerClass.getMethod("getOrCreateConnection", RemoteServer::class.java).invoke(manager, server) as CompletableFuture<*>
    try {
      future.get(timeoutSeconds, TimeUnit.SECONDS)
      println("[host] connected $name")
    }
    catch (e: java.util.concurrent.ExecutionException) {
      println("[host] connecting $name failed: ${e.cause}")
      throw e.cause ?: e
    }
    settle()
  }

  private fun settle() {
    Thread.sleep(settleMillis)
    SwingUtilities.invokeAndWait {}
  }

  // ---------------------------------------------------------------- the Services tree

  private class Node(val contributor: ServiceViewContributor<*>, val root: ServiceViewContributor<*>, val service: Any?,
                     val descriptor: ServiceViewDescriptor) {
    /** What the Services view puts into the selection: the service behind a providing contributor. */
    val value: Any? get() = (service as? ServiceViewProvidingContributor<*, *>)?.asService() ?: service
    val name: String get() = descriptor.presentation?.presentableText ?: service.toString()
  }

  private fun contributors(): List<ServiceViewContributor<*>> = ServiceViewContributor.CONTRIBUTOR_EP_NAME.extensionList

  @Suppress("UNCHECKED_CAST")
  private fun children(project: Project, contributor: ServiceViewContributor<*>, root: ServiceViewContributor<*>): List<Node> {
    val c = contributor as ServiceViewContributor<Any?>
    return c.getServices(project).map { Node(c, root, it, c.getServiceDescriptor(project, it)) }
  }

  private fun nodeChildren(project: Project, node: Node): List<Node> =
    (node.service as? ServiceViewContributor<*>)?.let { children(project, it, node.root) } ?: emptyList()

  private fun printTree(project: Project) {
    for (contributor in contributors()) {
      val descriptor = contributor.getViewDescriptor(project)
      println(descriptor.presentation?.presentableText ?: contributor.javaClass.simpleName)
      fun walk(nodes: List<Node>, indent: String) {
        for (node in nodes) {
          val location = node.descriptor.presentation?.locationString?.takeIf { it.isNotBlank() }?.let { "  ($it)" } ?: ""
          println("$indent${node.name}$location")
          walk(nodeChildren(project, node), "$indent  ")
        }
      }
      walk(children(project, contributor, contributor), "  ")
    }
  }

  private fun findNode(project: Project, path: String): Node {
    val parts = path.split('/').filter { it.isNotEmpty() }
    for (contributor in contributors()) {
      val top = children(project, contributor, contributor)
      val contributorName = contributor.getViewDescriptor(project).presentation?.presentableText
      val rest = if (parts.firstOrNull() == contributorName && top.none { it.name == parts.first() }) parts.drop(1) else parts
      var level = top
      var found: Node? = null
      for (part in rest) {
        found = level.firstOrNull { it.name == part } ?: level.firstOrNull { it.name.startsWith(part) }
        if (found == null) break
        level = nodeChildren(project, found)
      }
      if (found != null && rest.isNotEmpty()) return found
    }
    throw IllegalArgumentException("no node $path in the Services tree")
  }

  private fun dataContext(project: Project, node: Node): DataContext = DataContext { dataId ->
    when {
      CommonDataKeys.PROJECT.`is`(dataId) -> project
      PlatformCoreDataKeys.SELECTED_ITEMS.`is`(dataId) -> arrayOf(node.value)
      ServiceViewActionUtils.CONTRIBUTORS_KEY.`is`(dataId) -> setOf(node.root)
      else -> node.descriptor.dataProvider?.getData(dataId)
    }
  }

  /** Performs an action on a node as the Services view toolbar does: update first, then perform if it is shown and enabled. */
  private fun performOnNode(project: Project, actionId: String, path: String) {
    val action = ActionManager.getInstance().getAction(actionId) ?: throw IllegalArgumentException("no action $actionId is registered")
    val node = findNode(project, path)
    val event = AnActionEvent(dataContext(project, node), action.templatePresentation.clone(), "ServicesViewToolbar", null)
    println("[host] $actionId on ${node.name} (${node.value?.javaClass?.name})")
    runOnEdtIfAsked(action) { action.update(event) }
    if (!event.presentation.isVisible || !event.presentation.isEnabled) {
      println("[host] $actionId is not available there (visible=${event.presentation.isVisible}, enabled=${event.presentation.isEnabled})")
      return
    }
    if (action is ActionGroup && !event.presentation.isPerformGroup) {
      println("[host] $actionId is a group: " + action.getChildren(event).joinToString { ActionManager.getInstance().getId(it) ?: it.toString() })
      return
    }
    runOnEdtIfAsked(action) { action.actionPerformed(event) }
    settle()
    println("[host] $actionId done")
  }

  private fun runOnEdtIfAsked(action: AnAction, block: () -> Unit) {
    if (action.actionUpdateThread.name == "EDT") SwingUtilities.invokeAndWait(block) else block()
  }

  /** Prints the texts that the node's details component (its tabs, logs, consoles) holds. */
  private fun printDetails(project: Project, path: String) {
    val node = findNode(project, path)
    node.descriptor.onNodeSelected(listOf(node.value))
    var component: javax.swing.JComponent? = null
    SwingUtilities.invokeAndWait { component = node.descriptor.contentComponent }
    settle()
    SwingUtilities.invokeAndWait { component = node.descriptor.contentComponent ?: component }
    val c = component ?: return println("[host] ${node.name} shows no details")
    println("[host] details of ${node.name}:")
    printFields(c, "  ")
  }
}
