/*
 * Reads a devcontainer's environment by running printenv, optionally through the user's shell in
 * interactive or login mode, and parses the output into a map. updateEnv saves root's PATH into a
 * script that /etc/profile sources, and mergePath folds the remote user's PATH into an environment
 * the caller supplies.
 */
package com.intellij.docker.agent.devcontainers

import com.intellij.docker.agent.devcontainers.model.DevcontainerProperties
import io.ktor.utils.io.core.toByteArray
import kotlinx.coroutines.future.await

private const val ENV_FILE = "/.jbdevcontainer/env.sh"

suspend fun Devcontainer.updateEnv() {
  val containerEnv = getContainerEnv("root", DevcontainerProperties.UserEnvProbe.none)
  val containerPath = containerEnv["PATH"] ?: return

  // The escaped dollar leaves a literal $PATH, so the shell expands its own PATH when the script
  // loads and then appends the captured one.
  val envScript =
    """
    export PATH=${"$"}PATH:${containerPath}
    """.trimIndent()
  agentContainer.copyContentToContainer(envScript.toByteArray(), ENV_FILE)
  val script = "echo . $ENV_FILE >> /etc/profile"
  agentContainer.exec(arrayOf("sh", "-c", script), user = "root")
}

private suspend fun Devcontainer.getContainerEnv(user: String, envProbe: DevcontainerProperties.UserEnvProbe): Map<String, String> {
  DevcontainerEnvUpdaterLog.logger.info("Retrieving container env for $user, userEnvProbe=$envProbe")
  val args = if (envProbe != DevcontainerProperties.UserEnvProbe.none) {
    val userShell = findUserShell(user)
    // For loginShell the flag becomes -lc, so a user shell /bin/bash runs /bin/bash -lc printenv.
    arrayOf(userShell, "-${envProbe.getShellOptions()}c", "printenv")
  } else {
    arrayOf("printenv")
  }
  val output = execAndCapture(args, user)
  DevcontainerEnvUpdaterLog.logger.info("printenv returned\n$output")

  val env = mutableMapOf<String, String>()
  // Splitting on both separators turns CRLF into an empty line, which has no '=' and is skipped.
  output.split("\n", "\r").forEach { str ->
    if ('=' in str) {
      val envEntry = str.split("=")
      if (envEntry.size > 1) {
        env[envEntry[0]] = envEntry[1]
      }
    }
  }

  return env
}

private suspend fun Devcontainer.findUserShell(user: String): String {
  // grep ^user also matches longer names with the same prefix, so the full-match regex keeps only
  // lines whose first field is exactly the user.
  val entryRegex = Regex("$user:.*:\\d+:\\d+:.*")
  val output = execAndCapture(arrayOf("grep", "^$user", "/etc/passwd"), "root")
  val entry = output.split("\r", "\n").firstOrNull { it.matches(entryRegex) }
  val userShell = if (entry != null) {
    val list = entry.split(":")
    DevcontainerEnvUpdaterLog.logger.info("Found user data in /etc/password")
    // A passwd entry has seven colon-separated fields, and the seventh is the login shell.
    if (list.size == 7) list[6] else null
  }
  else null
  DevcontainerEnvUpdaterLog.logger.info("Extracted user shell: $userShell")
  // Falls back to sh when no entry or shell is found.
  return userShell ?: "sh"
}

suspend fun Devcontainer.mergePath(baseEnv: Map<String, String>, remoteUser: String?, envProbe: DevcontainerProperties.UserEnvProbe): Map<String, String> {
  val remoteEnv = getContainerEnv(remoteUser ?: "root", envProbe)
  val remotePath = remoteEnv["PATH"] ?: return baseEnv
  return mutableMapOf<String, String>().apply {
    putAll(baseEnv)
    // If the base environment has a PATH, the two are merged, so /a:/b with /b:/c gives /a:/b:/c;
    // otherwise the remote PATH is used unchanged.
    put("PATH", baseEnv["PATH"]?.let { mergePaths(it, remotePath) } ?: remotePath)
  }
}

private fun DevcontainerProperties.UserEnvProbe.getShellOptions(): String {
  return when (this) {
    DevcontainerProperties.UserEnvProbe.none -> ""
    DevcontainerProperties.UserEnvProbe.interactiveShell -> "i"
    DevcontainerProperties.UserEnvProbe.loginShell -> "l"
    DevcontainerProperties.UserEnvProbe.loginInteractiveShell -> "li"
  }
}

private fun mergePaths(path1: String, path2: String): String {
  val paths1 = path1.split(":")
  val paths2 = path2.split(":")
  return LinkedHashSet(paths1).apply { addAll(paths2) }.joinToString(":")
}

private suspend fun Devcontainer.execAndCapture(args: Array<String>, user: String): String = agentContainer.captureExecOutput(args, false, user).await()!!.toString(Charsets.UTF_8)
