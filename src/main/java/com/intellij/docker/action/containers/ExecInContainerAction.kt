/*
 * Shows a popup of saved exec commands for a running container, and runs the chosen one in that
 * container with its output streamed into a new logging tab. The popup can also save and run a
 * newly typed command, or open a table dialog whose rows replace the stored command set when
 * confirmed. Each invocation builds a Case that holds the project, the runtime and the commands
 * manager, and every popup action reads them.
 */
package com.intellij.docker.action.containers

import com.intellij.docker.action.DockerRuntimeAsyncAction
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.DockerApplicationRuntime
import com.intellij.docker.runtimes.DockerContainerRuntime
import com.intellij.docker.settings.DockerExecCommandsManager
import com.intellij.docker.settings.ExecCommand
import com.intellij.docker.ui.utils.asNlsSafe
import com.intellij.docker.utils.awaitOnIO
import com.intellij.docker.view.details.DockerLoggingHandlerTab
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.impl.PresentationFactory
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.InputValidator
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.ui.popup.ListPopup
import com.intellij.openapi.util.NlsSafe
import com.intellij.ui.popup.ActionPopupOptions
import com.intellij.ui.popup.PopupFactoryImpl
import com.intellij.util.text.nullize
import com.intellij.util.ui.ColumnInfo
import com.intellij.util.ui.ValidatingTableEditor
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel
import org.jetbrains.annotations.Nls

class ExecInContainerAction : ContainerActionBase() {
  override suspend fun doPerformAction(
    e: AnActionEvent,
    runtime: DockerApplicationRuntime,
  ) {
    val project = e.project ?: return
    // A fresh Case per invocation ties every action in this popup to the runtime it was opened
    // for.
    val case = Case(project, runtime)
    val popup = case.createPopup(e.dataContext)
    popup.showInBestPositionFor(e.dataContext)
  }

  override fun isEnabled(e: AnActionEvent, runtime: DockerApplicationRuntime): Boolean {
    // The action is enabled only while the runtime reports itself running, since exec needs a live
    // container.
    return runtime.isRunning()
  }

  private class Case(
    private val project: Project,
    private val runtime: DockerApplicationRuntime,
  ) {
    private val manager = DockerExecCommandsManager.getInstance(project)

    fun createPopup(context: DataContext): ListPopup {
      // This one snapshot feeds both the popup items and the management dialog, so the dialog
      // edits what the popup listed.
      val commands = manager.getCommands()
      val group = DefaultActionGroup()

      // Each item's label is the command text, and ExecItem runs exactly that text, so what the
      // user sees is what is executed.
      group.addAll(commands.map { ExecItem(it.command.asNlsSafe()) })

      group.addSeparator()

      group.add(CreateAndExecAction())
      group.add(ShowMangeExecCommandsTableAction(commands))

      val popup = PopupFactoryImpl.ActionGroupPopup(
        null,
        DockerBundle.message("ExecInContainerAction.ListPopup.title"),
        group,
        context,
        ActionPlaces.getPopupPlace("ExecInContainerAction"),
        PresentationFactory(),
        ActionPopupOptions.empty(),
        null
      )
      return popup
    }
    private inner class ExecItem(@Nls private val command: String) : DockerRuntimeAsyncAction(command) {
      override suspend fun actionPerformed(e: AnActionEvent, project: Project) {
        exec(command)
      }
    }

    private suspend fun exec(
      execString: String,
    ) {
      // This local shadows the commands manager field: here it is the runtime's tab manager.
      val manager = runtime.tabManager
      val nls = toLogTitle(execString)
      // The tab is created and added before the exec is awaited, so it exists before any output is
      // piped in.
      val attachTab = DockerLoggingHandlerTab.Piped(manager, runtime, { nls })
      manager.addTab(attachTab)
      val content = attachTab.content
      val pipe = (runtime as DockerContainerRuntime).exec(execString).awaitOnIO()
      // The pipe is attached only after the exec result arrives, and the tab is selected last,
      // once it has a stream.
      attachTab.attachPipe(pipe!!)
      manager.selectContent(content)
    }
    private inner class ShowMangeExecCommandsTableAction(private val commands: Set<ExecCommand>)
      : DumbAwareAction(DockerBundle.message("ExecInContainerAction.ListPopup.textFor.manage")) {
      override fun actionPerformed(e: AnActionEvent) {
        // The dialog edits these copies, so cancelling leaves the snapshot's objects unchanged.
        val list = commands.map { it.copy()}
        val dialog = ManageExecCommandsDialog(list)
        if (dialog.showAndGet()) {
          // Only OK reaches this call, which hands the manager the full edited row list as a set.
          manager.refreshCommands(dialog.items.toSet())
        }
      }
    }
    private inner class CreateAndExecAction : DockerRuntimeAsyncAction(DockerBundle.message(
      "ExecInContainerAction.ListPopup.textFor.create")) {
      override suspend fun actionPerformed(e: AnActionEvent, project: Project) {
        val input = Messages.showInputDialog(
          project,
          DockerBundle.message("ExecInContainerAction.Case.Dialog.message"),
          DockerBundle.message("ExecInContainerAction.Case.Dialog.title"),
          null,
          null,
          VALIDATOR)
        // A cancelled dialog returns null, and nullize(true) also turns blank text into null, so
        // either case returns before anything is saved.
        val command = input.nullize(true) ?: return
        // The command is saved before it runs, so it appears in the next popup whatever the exec
        // outcome.
        manager.addCommand(command)
        exec(command)
      }
    }

    companion object {
      @NlsSafe
      private fun toLogTitle(execString: String): String {
        return DockerBundle.message("ExecInContainerAction.tab.title", execString)
      }

      /**
       * Both hooks apply the same check: typing only whitespace keeps the dialog from accepting,
       * and closing with it is refused.
       */
      private val VALIDATOR = object : InputValidator {
        override fun checkInput(inputString: String): Boolean {
          return hasSomething(inputString)
        }

        override fun canClose(inputString: String): Boolean {
          return hasSomething(inputString)
        }

        private fun hasSomething(inputString: String): Boolean {
          return !inputString.isBlank()
        }
      }
    }

    inner class ManageExecCommandsDialog(private val commands: List<ExecCommand>) : DialogWrapper(false) {
      init {
        // DialogWrapper.init() calls createCenterPanel, which assigns myTableEditor, so items can
        // be read only after construction finishes.
        init()
      }
      private lateinit var myTableEditor: MyTableEditor

      val items: List<ExecCommand>
        get() = myTableEditor.items

      override fun createCenterPanel(): JComponent {
        val panel = JPanel(BorderLayout())
        myTableEditor = MyTableEditor()
        panel.add(myTableEditor.contentPane, BorderLayout.CENTER)
        return panel
      }

      inner class MyTableEditor : ValidatingTableEditor<ExecCommand>() {
        init {
          showGrid = false
          emptyText.setText(DockerBundle.message("ExecInContainerAction.ManageExecCommandsDialog.column.no.commands"))
          val commandColumn = object : ColumnInfo<ExecCommand, Any>(
            DockerBundle.message("ExecInContainerAction.ManageExecCommandsDialog.column.title")) {
            override fun valueOf(item: ExecCommand) = item.command
            override fun setValue(item: ExecCommand, value: Any) {
              // Only String values are written back, and any other cell value is ignored.
              if (value is String) item.command = value
            }

            override fun isCellEditable(item: ExecCommand): Boolean {
              return true
            }
          }
          setModel(arrayOf(commandColumn), commands)
        }
        /**
         * Cloning copies just the command text into a new ExecCommand.
         */
        override fun cloneOf(item: ExecCommand): ExecCommand = ExecCommand(item.command)

        /**
         * New rows start empty, so validate flags them until text is entered.
         */
        override fun createItem(): ExecCommand = ExecCommand("")

        /**
         * Returns an error message for blank text, and null means the row is valid.
         */
        override fun validate(item: ExecCommand): String? {
          return if (item.command.isBlank())
            DockerBundle.message("ExecInContainerAction.ManageExecCommandsDialog.command.is.empty")
          else null
        }
      }
    }
  }
}
