// The example host's run configurations (the IDE's part): create one through the plug-in's configuration factory, run it as the IDE runs it, print the outcome.
package host

import com.intellij.execution.ProgramRunnerUtil
import com.intellij.execution.RunManager
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.impl.RunConfigurationBeforeRunProviderDelegate
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessListener
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.remoteServer.ServerType
import com.intellij.remoteServer.configuration.RemoteServer
import com.intellij.remoteServer.impl.configuration.deployment.DeployToServerConfigurationTypesRegistrar
import com.intellij.remoteServer.impl.configuration.deployment.DeployToServerRunConfiguration
import com.intellij.remoteServer.impl.runtime.DeployToServerRunner
import com.intellij.remoteServer.impl.runtime.DeployToServerState
import com.intellij.remoteServer.runtime.deployment.DeploymentTask
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * `run-config TYPE key=value... [before-run]`: TYPE is a deployment source type id of the Docker server type
 * (`dockerfile`, `image`, `compose`...). `server=NAME` names the connection, `name=...` the configuration; every
 * other key sets that property of the deployment configuration (`sourceFilePath`, `theOnlyImageTag`, `containerName`,
 * `runCliOptions`, `buildOnly`, `pullImage=NEVER`, `services=a,b`...). `before-run` runs it as another run
 * configuration's before-run task does and prints the exit code that task waits for.
 */
object RunConfigs {
  internal var lastDeployment: Any? = null

  /** The IDE's own deployment runner, and its handing of a deployment task to the server's connection. */
  fun install() {
    ApplicationManager.getApplication().extensionArea.getExtensionPoint<Any>(ProgramRunner.PROGRAM_RUNNER_EP.name).registerExtension(DeployToServerRunner())
    DeployToServerState.setServerDeployment { server, task -> lastDeployment = deploy(server, task) }
  }

  private fun deploy(server: RemoteServer<*>, task: DeploymentTask<*>): Any? {
    val managerClass = Class.forName("com.intellij.docker.DockerServerRuntimesManager")
    val manager = managerClass.getMethod("getInstance", Project::class.java).invoke(null, task.project)
    val serverRuntime = (managerClass.getMethod("getOrCreateConnection", RemoteServer::class.java).invoke(manager, server) as CompletableFuture<*>)
      .get(60, TimeUnit.SECONDS)
    val runtimesManager = serverRuntime.javaClass.getMethod("getRuntimesManager").invoke(serverRuntime)
    return runtimesManager.javaClass.getMethod("deploy", DeploymentTask::class.java).invoke(runtimesManager, task)
  }

  fun run(project: Project, args: List<String>, timeoutSeconds: Long) {
    val typeId = args.first()
    val beforeRun = "before-run" in args
    val values = args.drop(1).filter { it.contains('=') }.associate { it.substringBefore('=') to it.substringAfter('=') }
    val serverType = ServerType.EP_NAME.extensionList.first { it.id == "docker" }
    val type = DeployToServerConfigurationTypesRegistrar.getInstance().getConfigurationType(serverType)
    val factory = type.configurationFactories.firstOrNull { it.id == typeId }
                  ?: throw IllegalArgumentException("no factory $typeId (${type.configurationFactories.joinToString { it.id }})")
    val runManager = RunManager.getInstance(project)
    val settings = runManager.createConfiguration(values["name"] ?: typeId, factory)
    val configuration = settings.configuration as DeployToServerRunConfiguration<*, *>
    values["server"]?.let { configuration.serverName = it }
    val deployment = configuration.deploymentConfiguration
    for ((key, value) in values) if (key != "server" && key != "name") setProperty(deployment, key, value)
    runManager.addConfiguration(settings)
    println("[host] run configuration ${settings.name} (${type.displayName}: ${factory.name}) on ${configuration.serverName}")
    lastDeployment = null
    val executor = DefaultRunExecutor.getRunExecutorInstance()
    if (!beforeRun) {
      ProgramRunnerUtil.executeConfiguration(settings, executor)
    }
    else {
      // What the before-run task "run another configuration" does: let the delegates prepare the environment, run it
      // and wait for its process to end.
      val runner = ProgramRunner.getRunner(executor.id, configuration) ?: throw IllegalStateException("no runner")
      val environment = ExecutionEnvironment(executor, runner, settings, project)
      ExtensionPointName.create<RunConfigurationBeforeRunProviderDelegate>("com.intellij.runConfigurationBeforeRunProviderDelegate")
        .extensionList.forEach { it.beforeRun(environment) }
      val ended = CountDownLatch(1)
      var exitCode: Int? = null
      environment.callback = ProgramRunner.Callback { descriptor ->
        val handler = descriptor.processHandler ?: return@Callback ended.countDown()
        handler.addProcessListener(object : ProcessListener {
          override fun processTerminated(event: ProcessEvent) { exitCode = event.exitCode; ended.countDown() }
        })
        if (handler.isProcessTerminated) { exitCode = handler.exitCode; ended.countDown() }
      }
      runner.execute(environment)
      ended.await(timeoutSeconds, TimeUnit.SECONDS)
      println("[host] before-run task ended: exit code $exitCode")
    }
    printOutcome(timeoutSeconds)
  }

  /** Waits for the deployment that the run started, then prints how it ended. */
  internal fun printOutcome(timeoutSeconds: Long) {
    val deployment = lastDeployment ?: return println("[host] nothing was deployed")
    val cls = deployment.javaClass
    val deadline = System.currentTimeMillis() + timeoutSeconds * 1000
    while (cls.getMethod("isActive").invoke(deployment) == true && System.currentTimeMillis() < deadline) Thread.sleep(200)
    val name = cls.getMethod("getPresentableName").invoke(deployment)
    val error = cls.getMethod("getExceptionOrNull").invoke(deployment) as Throwable?
    println(if (error == null) "[host] deployed $name" else "[host] deployment $name failed: $error")
  }

  private fun setProperty(target: Any, property: String, value: String) {
    val setter = "set" + property.replaceFirstChar { it.uppercase() }
    val method = target.javaClass.methods.firstOrNull { it.name == setter && it.parameterCount == 1 }
                 ?: throw IllegalArgumentException("${target.javaClass.name} has no $setter")
    val type = method.parameterTypes[0]
    val converted: Any = when {
      type == String::class.java -> value
      type == Boolean::class.javaPrimitiveType || type == Boolean::class.javaObjectType -> value.toBoolean()
      type == Int::class.javaPrimitiveType || type == Int::class.javaObjectType -> value.toInt()
      type.isEnum -> type.enumConstants.first { (it as Enum<*>).name == value }
      List::class.java.isAssignableFrom(type) -> value.split(',').filter { it.isNotEmpty() }
      else -> throw IllegalArgumentException("cannot set $property of type ${type.name} from text")
    }
    method.invoke(target, converted)
  }
}
