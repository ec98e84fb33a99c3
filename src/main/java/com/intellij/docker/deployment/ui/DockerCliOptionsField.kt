package com.intellij.docker.deployment.ui

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.agent.cli.model.DockerCliOption
import com.intellij.docker.agent.cli.model.NormalizedCommandLine
import com.intellij.docker.deployment.ui.completion.DockerCliCompletionProvider
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.LanguageTextField
import org.apache.commons.cli.ParseException

/**
 * One-line field for free CLI options of a docker command, with completion of the options in [model]; [validator] parses them.
 */
abstract class DockerCliOptionsField(
  project: Project?,
  private val validator: NormalizedCommandLine.CliValidator,
  model: Map<String, DockerCliOption>,
) : LanguageTextField(null, project, "", true) {
  init {
    DockerCliCompletionProvider(validator, model).apply(this)
  }

  protected open fun getValidator(): NormalizedCommandLine.CliValidator = validator

  /** The options of the field, parsed; throws [ParseException] when they cannot be parsed. */
  val parsedOptions: NormalizedCommandLine
    @Throws(ParseException::class)
    get() = getValidator().tryValidateCliOptions(text)

  protected abstract fun storeRawText(t: DockerDeploymentConfiguration)

  abstract fun resetEditorFrom(t: DockerDeploymentConfiguration)

  abstract fun clearValue(t: DockerDeploymentConfiguration)

  /** Turns a parse failure into the [ConfigurationException] reported for this field. */
  @Throws(ConfigurationException::class)
  protected abstract fun handleParseException(e: ParseException)

  /** Stores the text in [t], then reports options that cannot be parsed. */
  @Throws(ConfigurationException::class)
  fun applyValueTo(t: DockerDeploymentConfiguration) {
    storeRawText(t)
    try {
      parsedOptions
    }
    catch (e: ParseException) {
      handleParseException(e)
    }
  }

  /** A warning for options that cannot be parsed, or null. */
  fun createValidationInfo(): ValidationInfo? {
    try {
      parsedOptions
      return null
    }
    catch (e: ParseException) {
      return try {
        handleParseException(e)
        null
      }
      catch (ce: ConfigurationException) {
        ValidationInfo(ce.message, this).asWarning()
      }
    }
  }
}
