// The example host that stands in for the IDE: it reads the plug-in's descriptor, registers what it names in the IDE platform stand-in, opens a project folder and runs the commands given on its command line.
package host

import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.execution.target.TargetEnvironment
import com.intellij.execution.target.TargetEnvironmentConfiguration
import com.intellij.execution.target.TargetEnvironmentType
import com.intellij.execution.target.TargetProgressIndicator
import com.intellij.execution.target.TargetedCommandLine
import com.intellij.openapi.progress.util.AbstractProgressIndicatorBase
import com.intellij.openapi.util.Key
import com.intellij.util.execution.ParametersListUtil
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
import com.intellij.ssh.config.unified.SshConfig
import com.intellij.ssh.config.unified.SshConfigManager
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
 * Commands (chained in one run): `add-connection NAME URL [configurator=ID] [key=SSH_KEY]` (URL `ssh://USER@HOST[:PORT]`
 * adds that SSH host to the IDE's SSH configurations and picks it), `connect NAME`, `tree`,
 * `action ACTION_ID NODE_PATH` (NODE_PATH: node names joined by '/', starting at a connection or
 * contributor name), `details NODE_PATH`, `clipboard` (prints what was copied), `selected` (what the Services view has selected), `click NODE_PATH TEXT` (the button or link with that text or tooltip in the node's details),
 * `click-item NODE_PATH ITEM TOOLTIP` (the icon with that tooltip on the list row showing ITEM in the node's details),
 * `tree-action NODE_PATH ROW ACTION` (the row selected in a tree of the node's details, and ACTION of its toolbar run; see Files.kt),
 * `choose TEXT` (the item the user picks in the next popup shown), `input TEXT` (what the user types in the next input message),
 * `button TEXT` (the button pressed in the next message that has one so named),
 * `delete-nodes PATH|PATH...` (the Services view's Delete on those nodes, selected together), `intention FILE OFFSET`, `inlays FILE`, `documentation FILE OFFSET` (FILE relative to the project), `disconnect NAME`, `delete NAME`, `sleep MS`, `registered`,
 * `run-config TYPE key=value... [before-run]` (see RunConfigs),
 * `line-markers FILE [LINE]` (the file's gutter markers; with LINE, a click on that line's run marker),
 * `run-config-editor TYPE server=NAME key=value...` (a new run configuration's editor; see ComposeFile),
 * `convert`, `run-stored NAME` (the project's stored run configurations converted and loaded; see Conversion),
 * `fill LABEL VALUE` (the user types VALUE into the field labelled LABEL, or picks it in that combo box, in the next
 * dialog, and presses OK), `add-registry NAME PROVIDER ADDRESS [user=USER password=PASSWORD]` (the Add Docker
 * Registry action with its form so filled; PROVIDER is the kind shown in the form's Registry box, such as "Docker V2"),
 * `run-target TYPE_ID SETTINGS COMMAND_LINE` (see [runTarget]), `helpers-container NAME CREATOR_CLASS` (see [helpersContainer]).
 */
object ExampleHost {
  private var dialogsOk = false
  private var messagesYes = true
  private var settleMillis = 2000L
  private var timeoutSeconds = 60L

  private val warnings = mutableListOf<String>()
  private val projectServices = mutableListOf<Pair<Class<*>, Class<*>>>()
  private val registered = mutableListOf<String>()
  private val pendingFill = LinkedHashMap<String, String>()
  private val openDialogs = java.util.concurrent.atomic.AtomicInteger()
  private val pendingChoice = ArrayDeque<String>()
  private val pendingInput = ArrayDeque<String>()
  private val pendingButton = ArrayDeque<String>()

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
        RunConfigs.install()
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
      val button = pendingButton.firstOrNull { it in shown.buttons }?.also { pendingButton.remove(it); println("[message] pressed: $it") }
      if (button != null) return@setHostAnswer button
      if (shown.kind.contains("yes", ignoreCase = true) || shown.kind.contains("ok", ignoreCase = true)) {
        if (messagesYes) Messages.YES else Messages.NO
      }
      else if (shown.kind == "input") pendingInput.removeFirstOrNull()?.also { println("[message] typed: $it") }
      else null
    }
    com.intellij.ui.popup.list.ListPopupImpl.setHostShow { popup ->
      @Suppress("UNCHECKED_CAST") val step = popup.listStep as com.intellij.openapi.ui.popup.ListPopupStep<Any?>
      println("[popup] ${strip(step.title)}: " + step.values.joinToString(" | ") { strip(step.getTextFor(it)) })
      val text = pendingChoice.removeFirstOrNull() ?: return@setHostShow
      val item = step.values.firstOrNull { strip(step.getTextFor(it)) == text } ?: return@setHostShow println("[popup] no item $text")
      println("[popup] chose $text")
      popup.choose(item)
    }
    DialogWrapper.setHostAnswer { dialog -> openDialogs.incrementAndGet(); try {
      println("[dialog] ${dialog.javaClass.name}: ${strip(dialog.title)}")
      val filled = pendingFill.isNotEmpty()
      dialog.contentPanel?.let { panel ->
        if (filled) onEdt { fillFields(panel, pendingFill) }
        pendingFill.clear()
        // The user looks at the dialog while its background work (such as a connection test) shows its result; on the
        // event thread a modal dialog keeps dispatching events meanwhile.
        if (!SwingUtilities.isEventDispatchThread()) Thread.sleep(settleMillis)
        else {
          val loop = java.awt.Toolkit.getDefaultToolkit().systemEventQueue.createSecondaryLoop()
          javax.swing.Timer(settleMillis.toInt()) { loop.exit() }.apply { isRepeats = false }.start()
          loop.enter()
        }
        onEdt { printFields(panel, "  ") }
      }
      val ok = filled || dialogsOk
      if (ok) dialog.contentPanel?.let { reportRefusal(dialog, it) }
      println("[dialog] answered ${if (ok) "OK" else "Cancel"}")
      ok
    } finally { openDialogs.decrementAndGet() } }
  }

  /** When OK did not close the dialog: the messages its own checks attached to its fields. */
  private fun reportRefusal(dialog: DialogWrapper, panel: Component) {
    openDialogs.incrementAndGet()
    Thread {
      try {
        Thread.sleep(500)
        SwingUtilities.invokeAndWait {
          if (dialog.isOK) return@invokeAndWait
          fun walk(c: Component) {
            if (c is javax.swing.JComponent) {
              com.intellij.openapi.ui.ComponentValidator.getInstance(c).orElse(null)?.validationInfo?.let { println("[dialog] refused: ${strip(it.message)}") }
            }
            if (c is Container) c.components.forEach(::walk)
          }
          walk(panel)
        }
      }
      finally {
        openDialogs.decrementAndGet()
      }
    }.start()
  }


  /** Prints the labelled fields of a panel: each label with the value of the field after it. */
  private fun printFields(root: Component, indent: String) {
    val components = ArrayList<Any>()
    fun walk(c: Component) {
      components.add(c)
      // A tool window's or details view's tabs: each tab's title, then what it holds (also the tabs not selected).
      val tabs = (c as? javax.swing.JComponent)?.getClientProperty(com.intellij.ui.content.ContentManager::class.java) as? com.intellij.ui.content.ContentManager
      if (tabs != null) tabs.contentsList.forEach { content -> components.add("[tab] ${content.displayName}"); content.component?.let(::walk) }
      else if (c is Container && c !is com.intellij.ui.TextAccessor && c !is javax.swing.JTable && c !is javax.swing.JTree && c !is javax.swing.JList<*>) c.components.forEach(::walk)
    }
    walk(root)
    var label: String? = null
    for (c in components) {
      when (c) {
        is String -> { label?.let { println("$indent$it") }; label = null; println("$indent$c") }
        is com.intellij.ui.SimpleColoredComponent -> { label?.let { println("$indent$it") }; label = c.toString().trim().ifEmpty { null } }
        is javax.swing.JList<*> -> {
          label?.let { println("$indent$it") }; label = null
          @Suppress("UNCHECKED_CAST") val list = c as javax.swing.JList<Any?>
          for (i in 0 until list.model.size) {
            val shown = list.cellRenderer?.getListCellRendererComponent(list, list.model.getElementAt(i), i, false, false)
            val texts = ArrayList<String>()
            fun collect(x: Component) {
              when (x) {
                is com.intellij.ui.SimpleColoredComponent -> texts.add(x.toString())
                is JLabel -> texts.add(strip(x.text))
              }
              if (x is Container) x.components.forEach(::collect)
            }
            shown?.let(::collect)
            println("$indent  - " + (texts.filter { it.isNotBlank() }.joinToString(" ").ifEmpty { list.model.getElementAt(i).toString() }))
          }
        }
        is com.intellij.ui.TextAccessor -> { println("$indent${label ?: "(text)"}: ${c.text}"); label = null }
        is javax.swing.JTable -> {
          println("$indent${label ?: "(table)"}: " + (0 until c.columnCount).joinToString(" | ") { c.getColumnName(it) })
          for (row in 0 until c.rowCount) println("$indent  " + (0 until c.columnCount).joinToString(" | ") { c.getValueAt(row, it)?.toString() ?: "" })
          label = null
        }
        is javax.swing.JTree -> {
          println("$indent${label ?: "(tree)"}:")
          fun node(n: Any, depth: Int) {
            println("$indent  " + "  ".repeat(depth) + n)
            if (depth < 2) for (i in 0 until c.model.getChildCount(n)) node(c.model.getChild(n, i), depth + 1)
          }
          c.model.root?.let { node(it, 0) }
          label = null
        }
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

  private fun onEdt(block: () -> Unit) {
    if (SwingUtilities.isEventDispatchThread()) block() else SwingUtilities.invokeAndWait(block)
  }

  /**
   * What the user types into the labelled fields (or picks in the labelled combo boxes) of a panel: the choices
   * first, since a choice may replace the fields below it.
   */
  private fun fillFields(root: Component, values: Map<String, String>) {
    for (choices in listOf(true, false)) {
      val components = ArrayList<Component>()
      fun walk(c: Component) {
        components.add(c)
        if (c is Container) c.components.forEach(::walk)
      }
      walk(root)
      val labelFor = components.filterIsInstance<JLabel>().filter { it.labelFor != null }.associate { it.labelFor to strip(it.text) }
      var label: String? = null
      for (c in components) {
        val value = (labelFor[c] ?: label)?.let { values[it.removeSuffix(":").trim()] }
        when (c) {
          is JLabel -> label = strip(c.text)
          is JTextComponent -> { if (value != null && !choices) c.text = value; label = null }
          is JComboBox<*> -> {
            if (value != null && choices) {
              val model = c.model
              c.selectedItem = (0 until model.size).map { model.getElementAt(it) }.firstOrNull { it.toString() == value }
                               ?: value.takeIf { c.isEditable }?.also { c.editor.item = it }  // typed into an editable combo box
                               ?: throw IllegalArgumentException("no choice $value in $label")
            }
            label = null
          }
          is AbstractButton -> if (!c.text.isNullOrBlank()) label = null
        }
      }
    }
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
        // A language's parser definition and a file type's names, as the IDE keys them.
        if (instance is com.intellij.lang.ParserDefinition) instance.fileNodeType.language?.let { com.intellij.lang.LanguageParserDefinitions.INSTANCE.addExplicitExtension(it, instance) }
        if (instance is com.intellij.openapi.fileTypes.FileType) {
          ext.attr("fileNames")?.split(';')?.forEach { com.intellij.openapi.fileTypes.ex.FileTypeManagerEx.getInstanceEx().associateFileName(instance, it) }
          ext.attr("extensions")?.split(';')?.forEach { com.intellij.openapi.fileTypes.ex.FileTypeManagerEx.getInstanceEx().associateExtension(instance, it) }
        }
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
      if (presentation.icon == null) e.attr("icon")?.let { presentation.icon = findIcon(it) }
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

  /** An `icon` attribute as the IDE reads it: a static Icon field named by its class path (`AllIcons.X.Y` is in com.intellij.icons). */
  private fun findIcon(path: String): javax.swing.Icon? {
    val parts = (if (path.startsWith("AllIcons.")) "com.intellij.icons.$path" else path).split('.')
    for (i in parts.size - 1 downTo 1) {
      val name = parts.take(i).joinToString(".") + parts.subList(i, parts.size - 1).joinToString("") { "$$it" }
      val cls = try { Class.forName(name, true, ExampleHost::class.java.classLoader) } catch (e: Throwable) { continue }
      return (runCatching { cls.getField(parts.last()).get(null) }.getOrNull() as? javax.swing.Icon) ?: break
    }
    warn("icon $path not found")
    return null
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
            var key: String? = null
            if (commands.getOrNull(i + 1)?.startsWith("key=") == true) key = commands[++i].substringAfter('=')
            addConnection(name, url, configurator, key)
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
          "click-item" -> {
            val path = next("NODE_PATH")
            val item = next("ITEM")
            clickItem(project, path, item, next("TOOLTIP"))
          }
          "click" -> {
            val path = next("NODE_PATH")
            click(project, path, next("TEXT"))
          }
          "tree-action" -> {
            val node = findNode(project, next("NODE_PATH"))
            node.descriptor.onNodeSelected(listOf(node.value))
            TreeActions.treeAction(project, { node.descriptor.contentComponent }, next("ROW"), next("ACTION"), timeoutSeconds)
            settle()
            TreeActions.printProjectViewSelection(project)
          }
          "run-target" -> {
            val typeId = next("TYPE_ID")
            val settings = next("SETTINGS")
            runTarget(project, typeId, settings, next("COMMAND_LINE"))
          }
          "helpers-container" -> {
            val name = next("NAME")
            helpersContainer(project, name, next("CREATOR_CLASS"))
          }
          "sleep" -> Thread.sleep(next("MS").toLong())
          "delete-nodes" -> deleteNodes(project, next("NODE_PATHS").split('|'))
          "choose" -> pendingChoice.add(next("TEXT"))
          "input" -> pendingInput.add(next("TEXT"))
          "button" -> pendingButton.add(next("TEXT"))
          "selected" -> println("[host] selected in the Services view: " + com.intellij.execution.services.ServiceViewManager.getInstance(project).selected?.let {
            (it as? com.intellij.navigation.ItemPresentation)?.presentableText ?: (runCatching { it.javaClass.getMethod("getPresentableName").invoke(it) }.getOrNull() ?: it)
          })
          "clipboard" -> println("[clipboard] " + com.intellij.openapi.ide.CopyPasteManager.getInstance().contents
            ?.getTransferData(java.awt.datatransfer.DataFlavor.stringFlavor))
          "fill" -> {
            val label = next("LABEL")
            pendingFill[label] = next("VALUE")
          }
          "add-registry" -> {
            pendingFill["Name"] = next("NAME")
            pendingFill["Registry"] = next("PROVIDER")
            pendingFill["Address"] = next("ADDRESS")
            if (commands.getOrNull(i + 1)?.startsWith("user=") == true) pendingFill["Username"] = commands[++i].substringAfter('=')
            if (commands.getOrNull(i + 1)?.startsWith("password=") == true) pendingFill["Password"] = commands[++i].substringAfter('=')
            performInProject(project, "Docker.AddDockerRegistry")
          }
          "registered" -> registered.forEach { println("  $it") }
          "intention" -> runIntention(project, next("FILE"), next("OFFSET").toInt())
          "inlays" -> printInlays(project, next("FILE"))
          "convert" -> Conversion.convert(project)
          "run-stored" -> { Conversion.runStored(project, next("NAME"), timeoutSeconds); settle() }
          "documentation" -> Documentation.print(project, next("FILE"), next("OFFSET").toInt())
          "line-markers" -> {
            val file = next("FILE")
            val line = commands.getOrNull(i + 1)?.toIntOrNull()?.also { i++ }
            ComposeFile.lineMarkers(project, file, line, timeoutSeconds)
            settle()
          }
          "run-config-editor" -> {
            val args = ArrayList<String>()
            while (commands.getOrNull(i + 1)?.let { it.contains('=') || args.isEmpty() } == true) args.add(commands[++i])
            ComposeFile.showRunConfigEditor(project, args)
          }
          "run-config" -> {
            val args = ArrayList<String>()
            while (commands.getOrNull(i + 1)?.let { it.contains('=') || it == "before-run" || args.isEmpty() } == true) args.add(commands[++i])
            RunConfigs.run(project, args, timeoutSeconds)
            settle()
          }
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

  /** Performs an action that needs no selected node (as from the main menu or the Services view's add button). */
  private fun performInProject(project: Project, actionId: String) {
    val action = ActionManager.getInstance().getAction(actionId) ?: throw IllegalArgumentException("no action $actionId is registered")
    val context = DataContext { dataId -> if (CommonDataKeys.PROJECT.`is`(dataId)) project else null }
    val event = AnActionEvent(context, action.templatePresentation.clone(), "MainMenu", null)
    runOnEdtIfAsked(action) { action.update(event) }
    if (!event.presentation.isVisible || !event.presentation.isEnabled) {
      println("[host] $actionId is not available (visible=${event.presentation.isVisible}, enabled=${event.presentation.isEnabled})")
      return
    }
    runOnEdtIfAsked(action) { action.actionPerformed(event) }
    settle()
    println("[host] $actionId done")
  }

  private fun openInEditor(project: Project, path: String): Pair<com.intellij.psi.PsiFile, com.intellij.openapi.editor.impl.EditorImpl> {
    val vFile = com.intellij.openapi.vfs.LocalFileSystem.getInstance().refreshAndFindFileByNioFile(Path.of(project.basePath!!).resolve(path))
                ?: throw IllegalArgumentException("no file $path")
    val file = com.intellij.psi.PsiManager.getInstance(project).findFile(vFile) ?: throw IllegalArgumentException("no PSI for $path")
    return file to com.intellij.openapi.editor.impl.EditorImpl(com.intellij.openapi.editor.impl.DocumentImpl(file.text), false, project)
  }

  /** What the editor shows of the registered inlay providers for a project file: each inline element with its offset. */
  private fun printInlays(project: Project, path: String) {
    val (file, editor) = openInEditor(project, path)
    val sink = com.intellij.codeInsight.hints.InlayHintsSink { offset, _, presentation, _ -> println("[inlay] $path:$offset $presentation") }
    for (provider in ApplicationManager.getApplication().extensionArea.getExtensionPoint<Any>("com.intellij.codeInsight.inlayProvider").extensionList) {
      @Suppress("UNCHECKED_CAST") provider as com.intellij.codeInsight.hints.InlayHintsProvider<Any>
      val collector = provider.getCollectorFor(file, editor, provider.createSettings(), sink) ?: continue
      fun walk(element: com.intellij.psi.PsiElement) {
        collector.collect(element, editor, sink)
        generateSequence(element.firstChild) { it.nextSibling }.forEach(::walk)
      }
      walk(file)
    }
  }

  /** What Alt+Enter does at a caret in a project file: lists the registered intentions available on the element there and runs the first. */
  private fun runIntention(project: Project, path: String, offset: Int) {
    val (file, editor) = openInEditor(project, path)
    editor.caretModel.moveToOffset(offset)
    val element = file.findElementAt(offset) ?: throw IllegalArgumentException("no element at $path:$offset")
    val intentions = ApplicationManager.getApplication().extensionArea.getExtensionPoint<Any>("com.intellij.intentionAction").extensionList
      .filterIsInstance<com.intellij.codeInsight.intention.PsiElementBaseIntentionAction>().filter { it.isAvailable(project, editor, element) }
    println("[host] intentions at $path:$offset: " + intentions.joinToString { it.text })
    val intention = intentions.firstOrNull() ?: return
    SwingUtilities.invokeAndWait { intention.invoke(project, editor, element) }
    settle()
    println("[host] intention ${intention.text} done")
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
  private fun addConnection(name: String, url: String, configuratorId: String?, sshKey: String?) {
    val type = dockerServerType()
    val manager = RemoteServersManager.getInstance()
    @Suppress("UNCHECKED_CAST")
    val server = manager.createServer(type as ServerType<com.intellij.remoteServer.configuration.ServerConfiguration>, name)
    val configuration: Any = server.configuration
    val ssh = url.startsWith("ssh://")
    val id = configuratorId ?: if (url.startsWith("unix:") || url.startsWith("npipe:")) "DockerDefaultConnectionConfigurator"
                               else if (ssh) "DockerSshConnectionConfigurator" else "DockerTcpConnectionConfigurator"
    setProperty(configuration, "customConfiguratorId", id)
    setProperty(configuration, "apiUrl", if (ssh) "" else url)
    setProperty(configuration, "certificatesPath", "")
    if (ssh) {
      // The user adds the host to the IDE's SSH configurations (named as the connection) and picks it in the SSH editor.
      val uri = java.net.URI(url)
      SshConfigManager.getInstance(null).addConfig(SshConfig(name, uri.host, if (uri.port > 0) uri.port else 22, uri.userInfo, sshKey))
      val key = Class.forName("com.intellij.docker.connection.DockerConnectionConfiguratorKt").getField("DOCKER_SSH_CONFIG_ID").get(null)
      setProperty(configuration, "contributedData", mutableMapOf(key to name))
    }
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

  /** Lets the plug-in's background work run; a dialog it shows meanwhile is waited for until answered. */
  private fun settle() {
    Thread.sleep(settleMillis)
    while (openDialogs.get() > 0) Thread.sleep(50)
    SwingUtilities.invokeAndWait {}
  }

  // ---------------------------------------------------------------- run targets

  /**
   * What the IDE does to run a command line on a run target: a configuration of the registered type, filled in as its
   * settings UI would (SETTINGS: `path.to.property=value ...`, values of list properties joined by ','; `upload=LOCAL:TARGET`
   * adds an upload root), the environment request, the prepared environment, the uploads, then the process.
   */
  private fun runTarget(project: Project, typeId: String, settings: String, commandLine: String) {
    @Suppress("UNCHECKED_CAST")
    val type = TargetEnvironmentType.EXTENSION_NAME.extensionList.firstOrNull { it.id == typeId } as TargetEnvironmentType<TargetEnvironmentConfiguration>?
               ?: throw IllegalArgumentException("no run target type $typeId is registered")
    val config = type.createDefaultConfig()
    config.displayName = typeId
    val uploads = ArrayList<TargetEnvironment.UploadRoot>()
    for (setting in ParametersListUtil.parse(settings)) {
      val key = setting.substringBefore('=')
      val value = setting.substringAfter('=')
      if (key == "upload") uploads.add(TargetEnvironment.UploadRoot(Path.of(value.substringBefore(':')), TargetEnvironment.TargetPath.Persistent(value.substringAfter(':'))))
      else setPath(config, key, value)
    }
    val request = type.createEnvironmentRequest(project, config)
    request.uploadVolumes.addAll(uploads)
    val indicator = object : TargetProgressIndicator {
      override fun addText(text: String, key: Key<*>) = println("[target] ${text.trimEnd()}")
      override fun addSystemLine(message: String) = println("[target] $message")
    }
    val environment = request.prepareEnvironment(indicator)
    println("[target] prepared ${environment.javaClass.simpleName}")
    try {
      for ((root, volume) in environment.uploadVolumes) {
        volume.upload(".", indicator)
        println("[target] uploaded ${root.localRootPath} to ${volume.targetRoot}")
      }
      val commands = ParametersListUtil.parse(commandLine)
      val process = environment.createProcess(TargetedCommandLine(commands, null, emptyMap()), AbstractProgressIndicatorBase())
      val readers = listOf(process.inputStream to "stdout", process.errorStream to "stderr").map { (stream, name) ->
        Thread { stream.bufferedReader().forEachLine { println("[target] $name: $it") } }.apply { start() }
      }
      if (!process.waitFor(timeoutSeconds, TimeUnit.SECONDS)) {
        process.destroy()
        throw IllegalStateException("the process did not end in $timeoutSeconds s")
      }
      readers.forEach { it.join(5000) }
      println("[target] exit code ${process.exitValue()}")
    }
    finally {
      environment.shutdown()
    }
  }

  /** Sets `a.b.c` on [target]: the getters of `a` and `b`, then the setter of `c`, with the value converted to its type. */
  private fun setPath(target: Any, path: String, value: String) {
    var owner = target
    val names = path.split('.')
    for (name in names.dropLast(1)) {
      val getter = owner.javaClass.methods.firstOrNull { it.name == "get" + name.replaceFirstChar { c -> c.uppercase() } && it.parameterCount == 0 }
                   ?: throw IllegalArgumentException("${owner.javaClass.name} has no property $name")
      owner = getter.invoke(owner)
    }
    val setter = "set" + names.last().replaceFirstChar { it.uppercase() }
    val method = owner.javaClass.methods.firstOrNull { it.name == setter && it.parameterCount == 1 }
                 ?: throw IllegalArgumentException("${owner.javaClass.name} has no property ${names.last()}")
    method.invoke(owner, when (method.parameterTypes[0]) {
      Boolean::class.javaPrimitiveType, java.lang.Boolean::class.java -> value.toBoolean()
      Int::class.javaPrimitiveType -> value.toInt()
      List::class.java -> value.split(',').filter { it.isNotEmpty() }.toMutableList()
      else -> value
    })
  }

  /**
   * What an SDK plug-in of the IDE does with the helpers image API: its DockerHelpersImageCreator (CREATOR_CLASS, found on
   * the class path) asked for the helpers container on the Docker connection NAME.
   */
  private fun helpersContainer(project: Project, name: String, creatorClass: String) {
    val server = findServer(name)
    val runtimeClass = Class.forName("com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime")
    val runtime = runtimeClass.methods.first { it.name == "create" && it.parameterCount == 2 && java.lang.reflect.Modifier.isStatic(it.modifiers) }
      .invoke(null, server.configuration, project)
    val creator = Class.forName(creatorClass).getDeclaredConstructor().newInstance()
    val container = creator.javaClass.getMethod("getHelpersContainer", runtimeClass).invoke(creator, runtime)
    println("[host] helpers container ${container.javaClass.getMethod("getContainerId").invoke(container)}")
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
        found = level.firstOrNull { it.name == part } ?: level.firstOrNull { part in it.name.split(", ") } ?: level.firstOrNull { it.name.startsWith(part) }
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

  /** The Services view's Delete on the selected nodes: the delete provider of their contributor's view, with the view's own as fallback. */
  private fun deleteNodes(project: Project, paths: List<String>) {
    val nodes = paths.map { findNode(project, it) }
    val data = nodes.first().root.getViewDescriptor(project).dataProvider
    val provider = data?.getData(com.intellij.openapi.actionSystem.PlatformDataKeys.DELETE_ELEMENT_PROVIDER.name) as? com.intellij.ide.DeleteProvider
                   ?: throw IllegalStateException("the view of ${nodes.first().name} has no delete provider")
    (provider as? com.intellij.execution.services.ServiceViewContributorDeleteProvider)?.setFallbackProvider(object : com.intellij.ide.DeleteProvider {
      override fun canDeleteElement(dataContext: DataContext) = false
      override fun deleteElement(dataContext: DataContext) {}
    })
    val context = DataContext { dataId ->
      when {
        CommonDataKeys.PROJECT.`is`(dataId) -> project
        PlatformCoreDataKeys.SELECTED_ITEMS.`is`(dataId) -> nodes.map { it.value }.toTypedArray()
        else -> null
      }
    }
    println("[host] delete on ${nodes.joinToString { it.name }}")
    if (!provider.canDeleteElement(context)) return println("[host] delete is not available there")
    SwingUtilities.invokeAndWait { provider.deleteElement(context) }
    settle()
    println("[host] delete done")
  }

  private fun runOnEdtIfAsked(action: AnAction, block: () -> Unit) {
    if (action.actionUpdateThread.name == "EDT") SwingUtilities.invokeAndWait(block) else block()
  }

  /** The user clicks the button (or link) with that text or tooltip in the node's details, in any of its tabs. */
  private fun click(project: Project, path: String, text: String) {
    val node = findNode(project, path)
    node.descriptor.onNodeSelected(listOf(node.value))
    ServicesDetailsPanel.show({ node.descriptor.contentComponent }, dataContext(project, node))
    var target: javax.swing.JComponent? = null
    var x = 1
    SwingUtilities.invokeAndWait {
      fun find(c: Component) {
        if (target != null) return
        if (c is javax.swing.JComponent && (c is AbstractButton && strip(c.text) == text || strip(c.toolTipText) == text)) target = c
        // A link in a line of text: the first fragment that reacts to a click, in a line that ends with that text.
        if (c is com.intellij.ui.SimpleColoredComponent && c.toString().trim().endsWith(text)) {
          (0 until c.preferredSize.width).firstOrNull { c.getFragmentTagAt(it) != null }?.let { target = c; x = it }
        }
        val tabs = (c as? javax.swing.JComponent)?.getClientProperty(com.intellij.ui.content.ContentManager::class.java) as? com.intellij.ui.content.ContentManager
        if (tabs != null) tabs.contentsList.forEach { it.component?.let(::find) } else if (c is Container) c.components.forEach(::find)
      }
      node.descriptor.contentComponent?.let(::find)
    }
    val button = target ?: throw IllegalArgumentException("no button $text in the details of ${node.name}")
    println("[host] click $text on ${node.name}")
    SwingUtilities.invokeAndWait {
      if (button is AbstractButton) button.doClick()
      else {
        for (id in listOf(java.awt.event.MouseEvent.MOUSE_PRESSED, java.awt.event.MouseEvent.MOUSE_RELEASED, java.awt.event.MouseEvent.MOUSE_CLICKED)) {
          button.dispatchEvent(java.awt.event.MouseEvent(button, id, System.currentTimeMillis(), 0, x, 1, 1, false, java.awt.event.MouseEvent.BUTTON1))
        }
      }
    }
    settle()
    println("[host] click $text done")
  }

  /** The user moves the mouse onto the list row that shows ITEM in the node's details and clicks its icon with that tooltip. */
  private fun clickItem(project: Project, path: String, item: String, tooltip: String) {
    val node = findNode(project, path)
    node.descriptor.onNodeSelected(listOf(node.value))
    SwingUtilities.invokeAndWait {
      val lists = ArrayList<javax.swing.JList<Any?>>()
      fun find(c: Component) {
        @Suppress("UNCHECKED_CAST") if (c is javax.swing.JList<*>) lists.add(c as javax.swing.JList<Any?>)
        val tabs = (c as? javax.swing.JComponent)?.getClientProperty(com.intellij.ui.content.ContentManager::class.java) as? com.intellij.ui.content.ContentManager
        if (tabs != null) tabs.contentsList.forEach { it.component?.let(::find) } else if (c is Container) c.components.forEach(::find)
      }
      node.descriptor.contentComponent?.let(::find)
      fun rendered(list: javax.swing.JList<Any?>, i: Int) = list.cellRenderer.getListCellRendererComponent(list, list.model.getElementAt(i), i, false, false)
      fun texts(c: Component): String = when (c) {
        is com.intellij.ui.SimpleColoredComponent -> c.toString()
        is Container -> c.components.joinToString(" ") { texts(it) }
        else -> ""
      }
      val (list, index) = lists.firstNotNullOfOrNull { l -> (0 until l.model.size).firstOrNull { texts(rendered(l, it)).contains(item) }?.let { l to it } }
                          ?: throw IllegalArgumentException("no list row $item in the details of ${node.name}")
      list.size = list.preferredSize
      list.doLayout()
      // Shown as in the IDE's window: made displayable, or validate() lays out no row component the click is looked up in.
      var root: Component = list
      while (root.parent != null) root = root.parent
      val shown = root.isDisplayable
      if (!shown) root.addNotify()
      val cell = list.getCellBounds(index, index)
      // Straight to the list's mouse listeners (a headless AWT dispatches no mouse events); the tooltip manager's part needs a screen.
      fun mouse(id: Int, x: Int, y: Int) {
        val e = java.awt.event.MouseEvent(list, id, System.currentTimeMillis(), 0, x, y, x, y, 1, false, java.awt.event.MouseEvent.BUTTON1)
        val calls: List<() -> Unit> = when (id) {
          java.awt.event.MouseEvent.MOUSE_MOVED -> list.mouseMotionListeners.map { l -> { l.mouseMoved(e) } }
          java.awt.event.MouseEvent.MOUSE_PRESSED -> list.mouseListeners.map { l -> { l.mousePressed(e) } }
          java.awt.event.MouseEvent.MOUSE_RELEASED -> list.mouseListeners.map { l -> { l.mouseReleased(e) } }
          else -> list.mouseListeners.map { l -> { l.mouseClicked(e) } }
        }
        calls.forEach { call -> try { call() } catch (_: java.awt.HeadlessException) { } }
      }
      mouse(java.awt.event.MouseEvent.MOUSE_MOVED, cell.x + 1, cell.y + cell.height / 2)
      // Where the row, as now drawn under the mouse, shows the icon.
      val row = rendered(list, index)
      list.add(row)
      row.setBounds(cell.x + 1, cell.y, cell.width - 1, cell.height)
      row.validate()
      fun icon(c: Component): Component? = if ((c as? javax.swing.JComponent)?.toolTipText == tooltip && c !== row) c else (c as? Container)?.components?.firstNotNullOfOrNull(::icon)
      val target = icon(row)
      val at = target?.let { SwingUtilities.convertPoint(it, it.width / 2, it.height / 2, list) }
      list.remove(row)
      if (at == null) throw IllegalArgumentException("no icon $tooltip on the row $item")
      println("[host] click $tooltip on $item in ${node.name}")
      for (id in listOf(java.awt.event.MouseEvent.MOUSE_PRESSED, java.awt.event.MouseEvent.MOUSE_RELEASED, java.awt.event.MouseEvent.MOUSE_CLICKED)) mouse(id, at.x, at.y)
      if (!shown) root.removeNotify()
    }
    settle()
    println("[host] click $tooltip done")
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
