/*
 * Provides a panel for pulling Docker images: the user enters one or more image references, and
 * they are queued and pulled one after another, with output streamed into an embedded terminal.
 * The button or Ctrl+Enter calls doPull, which launches requestPull in the runtime's context.
 * requestPull splits the input into the queue and starts pullNextOne if the queue was empty.
 * pullNextOne takes the next valid tag, pulls it and calls itself again when the pull's future
 * completes, until nothing is left. The queue label and spinner show how many items are waiting.
 */
package com.intellij.docker.view.details.image

import com.intellij.docker.DockerIcons
import com.intellij.docker.agent.DockerRepoTag
import com.intellij.docker.agent.progress.DockerResponseItem
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.image.DockerSearchImageTextField
import com.intellij.docker.runtimes.DockerGroupRuntime
import com.intellij.docker.runtimes.launch
import com.intellij.docker.ui.utils.DockerRedirectToTerminal
import com.intellij.docker.ui.utils.createTerminal
import com.intellij.docker.ui.utils.withBorder
import com.intellij.docker.ui.utils.withIcon
import com.intellij.docker.utils.makeTerminalPipeWithTty
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonShortcuts
import com.intellij.openapi.application.runInEdt
import com.intellij.openapi.keymap.KeymapUtil
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.IdeFocusManager
import com.intellij.remoteServer.impl.runtime.log.TerminalHandlerBase
import com.intellij.ui.AnimatedIcon
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.panels.HorizontalLayout
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.scale.JBUIScale
import com.intellij.util.ui.JBUI
import java.awt.BorderLayout
import java.util.ArrayDeque
import java.util.concurrent.BlockingQueue
import java.util.concurrent.CompletableFuture
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JTextField

internal class ImagePullPanel(private val project: Project, private val runtime: DockerGroupRuntime.ImagesGroup) : Disposable {

  private val spinningLabel: JBLabel = JBLabel(AnimatedIcon.Default())
  private val operationLabel = JBLabel("")
  private val imageTagField: DockerSearchImageTextField
  internal val mainPanel: JComponent
  private val terminalPipe: DockerTerminalPipe.WithTty = makeTerminalPipeWithTty()
  /**
   * Pending reference strings. requestPull starts pulling only if this was empty before new items
   * were added.
   */
  private val pullQueue = ArrayDeque<String>()
  private val terminalHandler: TerminalHandlerBase

  init {
    terminalPipe.setShowCursor(false)
    imageTagField = DockerSearchImageTextField(project)
    // Sizes the search field to the width of a 30-column text field.
    imageTagField.preferredSize = JTextField(30).getPreferredSize()

    // This shortcut is shown in the hint under the field and also registered below as the pull
    // action.
    val enterShortcut = CommonShortcuts.getCtrlEnter()

    val imageTagPanel = panel {
      row {
        label(DockerBundle.message("ImagePullPanel.image.to.pull.label")).gap(RightGap.SMALL)
        cell(imageTagField).gap(RightGap.SMALL)
        button(DockerBundle.message("DockerRegistryServiceViewContributor.dialog.ok")) { doPull() }
          .gap(RightGap.SMALL)
          .component.withIcon(DockerIcons.PullImage)
        comment(DockerBundle.message("ImagePullPanel.image.to.pull.comment", KeymapUtil.getFirstKeyboardShortcutText(enterShortcut)))
      }
    }

    mainPanel = JPanel(BorderLayout(0, 0))

    // region queue panel and field with pull button
    val topRow = JPanel(HorizontalLayout(ICON_GAP)).apply {
      // Scaled right padding so the queue label and spinner keep a gap from the edge.
      border = JBUI.Borders.emptyRight(10.scale())
      add(JBLabel(), HorizontalLayout.LEFT)
      add(imageTagPanel, HorizontalLayout.LEFT)
      add(operationLabel, HorizontalLayout.RIGHT)
      add(spinningLabel, HorizontalLayout.RIGHT)
    }
    mainPanel.add(topRow, BorderLayout.NORTH)
    // endregion

    // region terminal panel
    terminalHandler = terminalPipe.createTerminal(DockerBundle.message("ImagePullPanel.terminal.name"), project)

    mainPanel.add(terminalHandler.component.withBorder(JBUI.insetsTop(1)), BorderLayout.CENTER)
    // endregion

    object: DumbAwareAction(DockerBundle.message("ImagePullPanel.action.pull")){
      override fun actionPerformed(e: AnActionEvent) {
        doPull()
      }
    }.registerCustomShortcutSet(enterShortcut, imageTagField, null)

    // The queue is empty here, so this hides the count label and the spinner.
    refreshQueueLabel()
  }

  override fun dispose() {
    // Guards against closing a terminal that is already closed.
    if (!terminalHandler.isClosed) {
      terminalHandler.close()
    }
  }

  private fun doPull() {
    val imageTag = imageTagField.text.trim()
    // Blank or whitespace-only input is ignored. Clearing the field stops the same text from being
    // submitted twice, and focus moves to the terminal so the output can be watched.
    if (imageTag.isNotEmpty()) {
      imageTagField.text = ""
      focusManager.requestFocusInProject(terminalHandler.component, project)
      runtime.context.launch {
        requestPull(imageTag)
      }
    }
  }

  private fun requestPull(request: String) {
    // Input is already trimmed, so "nginx   redis:7" splits into exactly ["nginx", "redis:7"] with
    // no empty entries.
    val newTags = request.split(Regex("""\s+"""))
    val queueWasEmpty = pullQueue.isEmpty()
    pullQueue.addAll(newTags)
    if (queueWasEmpty) {
      pullNextOne()
    }
  }

  private fun pullNextOne() {
    val tagToPull = chooseNextValidTagToPull()
    if (tagToPull == null) {
      // Focus is returned through runInEdt because this point can be reached from a future's
      // completion callback.
      runInEdt {
        focusManager.requestFocusInProject(imageTagField, project)
      }
      return
    }
    // The next pull starts only after this one's future completes and a separating blank line has
    // been printed.
    pullImage(tagToPull).thenRun { terminalPipe.println() }.thenRun { pullNextOne() }
  }

  /**
   * Feeds the agent's byte stream into the terminal's tty sink and completes with the aux details
   * collected from the pull output.
   */
  fun pullImage(tag: DockerRepoTag): CompletableFuture<List<DockerResponseItem.AuxDetail>> =
    DockerRedirectToTerminal(terminalPipe.asTtySink()).redirectToTerminalLater(asyncPullImage(tag))

  private fun asyncPullImage(tag: DockerRepoTag): CompletableFuture<BlockingQueue<ByteArray>> {
    val repoConfig = tag.toAgentRepositoryConfig()
    return runtime.context.agent.asyncPullImage(repoConfig)
  }

  private fun chooseNextValidTagToPull(): DockerRepoTag? {
    while (pullQueue.isNotEmpty()) {
      // Items are removed before they are pulled, so the queue label counts only items that have
      // not started.
      val nextTagString = pullQueue.removeFirst()
      refreshQueueLabel()
      terminalPipe.printInfo("docker pull $nextTagString")
      val tag = DockerRepoTag.fromString(nextTagString)
      // For input with no explicit tag, such as "nginx", the text lacks tagNotNull, so the user is
      // told the default tag is used.
      if (!tag.hasCustomTag() && !nextTagString.contains(tag.tagNotNull)) {
        terminalPipe.printInfo(DockerBundle.message("ImagePullPanel.terminal.info.using.default.tag"))
      }
      // Invalid references are reported and skipped, and the loop moves on to the next queued
      // string.
      if (!tag.isValidReferenceFormat) {
        terminalPipe.printError(DockerBundle.message("ImagePullPanel.terminal.error.reference.format", nextTagString))
        terminalPipe.println()
        continue
      }
      return tag
    }
    return null
  }

  private fun refreshQueueLabel() {
    operationLabel.text = DockerBundle.message("ImagePullPanel.queue.label", pullQueue.size)
    val isQueueNotEmpty = pullQueue.isNotEmpty()
    operationLabel.isVisible = isQueueNotEmpty
    spinningLabel.isVisible = isQueueNotEmpty
  }

  /**
   * Looked up on each access rather than cached.
   */
  private val focusManager
    get() = IdeFocusManager.getInstance(project)

  companion object {
    const val ICON_GAP = 6

    // Converts a pixel value for the current UI scale.
    private fun Int.scale(): Int = JBUIScale.scale(this)
  }

}
