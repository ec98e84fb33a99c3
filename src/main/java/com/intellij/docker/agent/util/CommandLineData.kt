/*
 * Collects a command's arguments, environment variables, working directory, PTY options and parent
 * environment type through chained calls. Each with/add call changes this same instance and
 * returns it, so calls can be strung together. Parameters keep their insertion order and keep
 * duplicates.
 */
package com.intellij.docker.agent.util

class CommandLineData {
  private val myParameters: MutableList<String> = mutableListOf()
  private val myEnvVars: MutableMap<String, String> = mutableMapOf()

  /**
   * Only withPtyOptions can change this value, while workingDir and parentEnvironmentType also
   * have public setters.
   */
  var ptyOptions: DockerComposeLocalPtyOptions? = null
    private set
  var workingDir: String? = null
  var parentEnvironmentType: ParentEnvironmentType? = null

  fun withParentEnvironmentType(parentEnvironmentType: ParentEnvironmentType): CommandLineData = this.apply {
    this.parentEnvironmentType = parentEnvironmentType
  }

  fun withWorkDirectory(workingDir: String?): CommandLineData = this.apply {
    this.workingDir = workingDir
  }

  fun withPtyOptions(ptyOptions: DockerComposeLocalPtyOptions?): CommandLineData = this.apply {
    this.ptyOptions = ptyOptions
  }

  fun addParameter(parameter: String): CommandLineData = this.apply {
    myParameters.add(parameter)
  }

  fun addParameters(vararg parameters: String): CommandLineData = this.apply {
    myParameters.addAll(parameters)
  }

  fun <E: Collection<String>> addParameters(parameters: E): CommandLineData = this.apply {
    myParameters.addAll(parameters)
  }

  fun withEnvironment(key: String, value: String): CommandLineData = this.apply {
    myEnvVars[key] = value
  }

  /**
   * A key that is already present is overwritten: withEnvironment("A", "1") followed by a map
   * holding A=2 leaves A=2.
   */
  fun withEnvironment(environment: Map<String, String>): CommandLineData = this.apply {
    myEnvVars.putAll(environment)
  }

  /**
   * Both getters return copies, so later additions to the builder do not show up in lists or maps
   * handed out earlier.
   */
  fun getParameters(): List<String> = myParameters.toList()
  fun getEnvVars(): Map<String, String> = myEnvVars.toMap()

  enum class ParentEnvironmentType {
    NONE,
    SYSTEM,
    CONSOLE,
  }
}
