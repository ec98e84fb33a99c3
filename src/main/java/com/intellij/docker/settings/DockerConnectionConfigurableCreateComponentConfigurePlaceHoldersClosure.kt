/*
 * Builds the connection-type choices concurrently. Each configurator's editors are created in its
 * own async task in the given scope. Every configurator that succeeds gets a radio button in the
 * main panel and, if it has one, an executable card. Its id stays in the configurable's
 * in-progress set from just before its task is launched until that task ends. The call returns
 * once all tasks have finished.
 */
package com.intellij.docker.settings

import com.intellij.docker.connection.DockerConnectionConfigurator
import com.intellij.docker.ui.utils.ComplementaryCardPanel
import com.intellij.docker.ui.utils.SortedList
import com.intellij.docker.ui.utils.addRadioButton
import com.intellij.docker.ui.utils.sortedListOfInts
import com.intellij.docker.updateBinaryPaths
import com.intellij.openapi.util.Disposer
import com.intellij.ui.components.JBRadioButton

import javax.swing.JComponent
import javax.swing.JPanel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal class DockerConnectionConfigurableCreateComponentConfigurePlaceHoldersClosure(
  private val configurable: DockerConnectionConfigurable,
  private val configurators: List<DockerConnectionConfigurator>,
  private val mainPlaceHolder: JPanel,
  private val executablesPlaceHolderObject: ComplementaryCardPanel) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // This runs before any task starts, so every resetFrom below reads the configuration after
    // updateBinaryPaths.
    configurable.configuration.updateBinaryPaths()
    configurable.myPathsPanelIsVisible.set(true)
    // Holds the original indices of configurators that produced editors; the result of add, not
    // the raw index, is the position passed to addRadioButton.
    val insertedConfiguratorIndices: SortedList<Int> = sortedListOfInts()
    val jobs: List<Deferred<Unit>> = configurators.mapIndexed { index, configurator ->
      configurable.myInProgressConfiguratorsSet.add(configurator.id)
      scope.async {
        // A failing configurator is skipped: it contributes no editors
        val editors: DockerConnectionConfigurator.ContributedEditors? = try {
          configurator.createEditors(configurable.myConfiguratorContext)
        } catch (th: Throwable) {
          null
        }
        // Removal runs whether createEditors returned or threw, so a failing configurator never
        // leaves its id behind.
        configurable.myInProgressConfiguratorsSet.remove(configurator.id)
        if (editors != null) {
          val mainEditor: DockerConnectionConfigurator.ContributedEditor = editors.editor
          // Registering with the configurable as parent ties this editor's disposal to the
          // configurable's.
          Disposer.register(configurable, mainEditor)
          val insertedConfiguratorIndex: Int = insertedConfiguratorIndices.add(index)
          val shouldBeSelected: Boolean = configurator.isShouldBeSelected(configurable.configuration)
          val mainEditorComponent: JComponent = mainEditor.getComponent()
          val radioButton: JBRadioButton = mainPlaceHolder.addRadioButton(
            mainEditorComponent,
            configurator.label,
            insertedConfiguratorIndex,
            shouldBeSelected,
            configurable.myButtonsGroup,
            configurator is DockerConnectionConfigurator.Beta)
          configurable.myContributedButtons.put(configurator.id, radioButton)
          configurable.myContributedEditors.put(configurator.id, mainEditor)
          mainEditor.resetFrom(configurable.configuration)
          val exeEditor: DockerConnectionConfigurator.ContributedExecutableEditor? = editors.executableEditor
          if (exeEditor != null) {
            Disposer.register(configurable, exeEditor)
            configurable.myContributedExecutableEditors.put(configurator.id, exeEditor)
            val exeEditorComponent: JComponent = exeEditor.getComponent()
            executablesPlaceHolderObject.addCard(exeEditorComponent, shouldBeSelected)
            exeEditor.resetFrom(configurable.configuration)
          }
          // Clicking the button shows this configurator's executable card, or the shared default
          // executable editor if it has none, and records that editor as current.
          radioButton.addActionListener {
            configurable.myCurrentExecutablesEditor = if (exeEditor != null) exeEditor else configurable.myDockerExecutableEditor
            val cardComponent: JComponent = exeEditor?.component ?: configurable.myDockerExecutableEditor.component
            executablesPlaceHolderObject.show(cardComponent)
          }
        }
      }
    }
    // Suspends until every task completes; since createEditors failures are caught, only an
    // exception from the later UI steps would surface here.
    jobs.awaitAll()
  }

}
