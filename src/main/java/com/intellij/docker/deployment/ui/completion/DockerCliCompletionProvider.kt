/*
 * Offers completion for a Docker CLI text field by handing prefix handling and candidate search to
 * CliCompletionHelper, which is built from the given validator and option model. Each option and
 * text pair that the helper reports becomes a lookup element. The element carries the helper's
 * description as type text, inserts a trailing space, and is ranked higher when the text is a
 * short option.
 */
package com.intellij.docker.deployment.ui.completion

import com.intellij.codeInsight.TailTypes
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.PrioritizedLookupElement
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.codeInsight.lookup.TailTypeDecorator
import com.intellij.docker.agent.cli.model.CliCompletionHelper
import com.intellij.docker.agent.cli.model.CliCompletionHelper.Companion.isShortOpt
import com.intellij.docker.agent.cli.model.DockerCliOption
import com.intellij.docker.agent.cli.model.NormalizedCommandLine
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.DumbAware
import com.intellij.util.TextFieldCompletionProvider

import org.apache.commons.cli.Option

internal class DockerCliCompletionProvider(
  validator: NormalizedCommandLine.CliValidator,
  model: Map<String, DockerCliOption>,
) : TextFieldCompletionProvider(true), DumbAware {

  private val myHelper = CliCompletionHelper(validator, model)

  /**
   * The completion framework matches candidates against this normalized prefix rather than the raw
   * text before the caret.
   */
  override fun getPrefix(currentTextPrefix: String): String = myHelper.normalizePrefix(currentTextPrefix)

  override fun addCompletionVariants(text: String, offset: Int, prefix: String, result: CompletionResultSet) {
    // The helper's suspending search runs here as blocking code that still stops when the
    // completion process is cancelled.
    runBlockingCancellable {
      myHelper.addCompletionVariants(text, offset, prefix) { option, text ->
        result.addElement(createLookupElement(option, text))
      }
    }
  }

  private fun createLookupElement(option: Option, text: String) =
    LookupElementBuilder.create(text)
      .withTypeText(
        myHelper.createElementDescription(option, text),
        true
      )
      .withSpace()
      .withPriority(if (text.isShortOpt()) 2.0 else 1.0)
}

private fun LookupElement.withPriority(priority: Double) = PrioritizedLookupElement.withPriority(this, priority)
/**
 * Accepting an item inserts a space, so the next argument can be typed straight away.
 */
private fun LookupElement.withSpace() = TailTypeDecorator.withTail(this, TailTypes.insertSpaceType())
