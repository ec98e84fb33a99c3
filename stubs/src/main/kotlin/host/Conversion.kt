// The example host's project conversion (the IDE's part): the project's stored run configurations go through the
// registered converters, the converted files are written back, and the run configurations are loaded through the
// plug-in's configuration factories.
package host

import com.intellij.conversion.ConversionContext
import com.intellij.conversion.ConverterProvider
import com.intellij.conversion.RunManagerSettings
import com.intellij.execution.ProgramRunnerUtil
import com.intellij.execution.RunManager
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.remoteServer.ServerType
import com.intellij.remoteServer.impl.configuration.deployment.DeployToServerConfigurationTypesRegistrar
import com.intellij.remoteServer.impl.configuration.deployment.DeployToServerRunConfiguration
import java.nio.file.Files
import java.nio.file.Path
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.transform.OutputKeys
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult
import kotlin.io.path.isDirectory
import kotlin.io.path.isRegularFile
import kotlin.io.path.listDirectoryEntries

/**
 * `convert`: what the IDE does when it opens a project: the `<configuration>` elements stored in `.idea/workspace.xml`
 * and the `.xml` files in `.idea/runConfigurations` are handed, as the project's run manager settings, to the run configuration
 * converter of each registered `project.converterProvider`; when one converts, the files are written back. Then the
 * stored Docker run configurations are loaded through the plug-in's configuration factory (the factory whose id is the
 * stored `factoryName`, of the run configuration type with the stored `type`) and their settings printed.
 * `run-stored NAME` runs a loaded run configuration as the IDE runs it and prints the outcome.
 */
object Conversion {
  private val PROVIDERS = ExtensionPointName.create<ConverterProvider>("com.intellij.project.converterProvider")

  private class StoredFile(val path: Path, val document: org.w3c.dom.Document, val configurations: List<Pair<org.w3c.dom.Element, org.jdom.Element>>)

  fun convert(project: Project) {
    val idea = Path.of(project.basePath!!).resolve(".idea")
    val paths = listOf(idea.resolve("workspace.xml")).filter { it.isRegularFile() } +
                (idea.resolve("runConfigurations").takeIf { it.isDirectory() }?.listDirectoryEntries("*.xml")?.sorted() ?: emptyList())
    val builder = DocumentBuilderFactory.newInstance().newDocumentBuilder()
    val files = paths.map { path ->
      val document = Files.newInputStream(path).use { builder.parse(it) }
      val components = elements(document.documentElement).let { if (document.documentElement.tagName == "component") listOf(document.documentElement) + it else it }
      val stored = components.filter { it.tagName == "component" }.flatMap { elements(it) }.filter { it.tagName == "configuration" }
      StoredFile(path, document, stored.map { it to toJdom(it) })
    }
    val all = files.flatMap { file -> file.configurations.map { it.second } }
    val settings = object : RunManagerSettings {
      override fun getRunConfigurations(): Collection<org.jdom.Element> = all
    }
    val context = object : ConversionContext {}
    var converted = false
    for (provider in PROVIDERS.extensionList) {
      val processor = provider.createConverter(context).createRunConfigurationsConverter() ?: continue
      if (!processor.isConversionNeeded(settings)) {
        println("[conversion] ${provider.javaClass.simpleName}: no conversion needed")
        continue
      }
      processor.process(settings)
      converted = true
      println("[conversion] ${provider.javaClass.simpleName}: converted run configurations")
    }
    if (converted) {
      for (file in files) {
        for ((old, element) in file.configurations) old.parentNode.replaceChild(toDom(file.document, element), old)
        dropBlankText(file.document.documentElement)
        TransformerFactory.newInstance().newTransformer().apply { setOutputProperty(OutputKeys.INDENT, "yes") }
          .transform(DOMSource(file.document), StreamResult(file.path.toFile()))
        println("[conversion] wrote ${idea.parent.relativize(file.path)}")
      }
    }
    for (element in all) {
      println("[conversion] stored: ${text(element)}")
      if (element.getAttributeValue("default") != "true") load(project, element)
    }
  }

  /** The IDE's loading of one stored run configuration: made by its factory, then reading its stored element. */
  private fun load(project: Project, element: org.jdom.Element) {
    val typeId = element.getAttributeValue("type")
    val type = ServerType.EP_NAME.extensionList.map { DeployToServerConfigurationTypesRegistrar.getInstance().getConfigurationType(it) }
                 .firstOrNull { it.id == typeId }
               ?: return println("[conversion] no run configuration type $typeId")
    val factoryName = element.getAttributeValue("factoryName")
    val factory = type.configurationFactories.firstOrNull { it.id == factoryName }
                  ?: return println("[conversion] no factory $factoryName of $typeId (${type.configurationFactories.joinToString { it.id }})")
    val runManager = RunManager.getInstance(project)
    val settings = runManager.createConfiguration(element.getAttributeValue("name") ?: "", factory)
    settings.configuration.readExternal(element)
    runManager.addConfiguration(settings)
    val configuration = settings.configuration as DeployToServerRunConfiguration<*, *>
    println("[host] loaded run configuration ${settings.name} (${type.displayName}: ${factory.name}) on ${configuration.serverName}")
    val deployment = configuration.deploymentConfiguration ?: return
    val defaults = deployment.javaClass.getDeclaredConstructor().newInstance()
    // Its settings: the properties (a getter with a setter) whose values differ from a new deployment configuration's.
    for (getter in deployment.javaClass.methods.sortedBy { it.name }) {
      val property = Regex("(?:get|is)(.+)").matchEntire(getter.name)?.groupValues?.get(1) ?: continue
      if (getter.parameterCount != 0 || deployment.javaClass.methods.none { it.name == "set$property" && it.parameterCount == 1 }) continue
      val value = getter.invoke(deployment)
      if (value == null || getter.isAnnotationPresent(com.intellij.util.xmlb.annotations.Transient::class.java) || value == getter.invoke(defaults)) continue
      println("  ${property.replaceFirstChar { it.lowercase() }} = $value")
    }
  }

  fun runStored(project: Project, name: String, timeoutSeconds: Long) {
    val settings = RunManager.getInstance(project).findConfigurationByName(name) ?: throw IllegalArgumentException("no run configuration $name")
    RunConfigs.lastDeployment = null
    ProgramRunnerUtil.executeConfiguration(settings, DefaultRunExecutor.getRunExecutorInstance())
    RunConfigs.printOutcome(timeoutSeconds)
  }

  private fun elements(parent: org.w3c.dom.Element): List<org.w3c.dom.Element> =
    (0 until parent.childNodes.length).map { parent.childNodes.item(it) }.filterIsInstance<org.w3c.dom.Element>()

  /** Leaves the layout of the written file to the indenting. */
  private fun dropBlankText(node: org.w3c.dom.Node) {
    for (child in (0 until node.childNodes.length).map { node.childNodes.item(it) }) {
      if (child.nodeType == org.w3c.dom.Node.TEXT_NODE && child.nodeValue.isBlank()) node.removeChild(child) else dropBlankText(child)
    }
  }

  private fun toJdom(element: org.w3c.dom.Element): org.jdom.Element {
    val result = org.jdom.Element(element.tagName)
    for (i in 0 until element.attributes.length) element.attributes.item(i).let { result.setAttribute(it.nodeName, it.nodeValue) }
    for (child in elements(element)) result.addContent(toJdom(child))
    return result
  }

  private fun toDom(document: org.w3c.dom.Document, element: org.jdom.Element): org.w3c.dom.Element {
    val result = document.createElement(element.name)
    for (attribute in element.attributes) result.setAttribute(attribute.name, attribute.value)
    for (child in element.children) result.appendChild(toDom(document, child))
    return result
  }

  private fun text(element: org.jdom.Element): String =
    "<${element.name}" + element.attributes.joinToString("") { " ${it.name}=\"${it.value}\"" } +
    (if (element.children.isEmpty()) "/>" else ">" + element.children.joinToString("") { text(it) } + "</${element.name}>")
}
