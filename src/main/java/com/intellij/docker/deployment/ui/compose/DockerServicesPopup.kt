package com.intellij.docker.deployment.ui.compose

import com.intellij.docker.i18n.DockerBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.PopupStep
import com.intellij.openapi.ui.popup.util.BaseListPopupStep
import com.intellij.ui.popup.list.ListPopupImpl
import com.intellij.ui.scale.JBUIScale
import com.intellij.util.ui.EmptyIcon
import java.awt.event.InputEvent
import javax.swing.Icon
import org.jetbrains.annotations.Nls

/**
 * List popup of service names with a check icon per item; choosing an item calls onChosen and the
 * popup stays open. Speed search replaces mnemonics once there are 10 or more services.
 */
internal class DockerServicesPopup(
  project: Project,
  services: Set<String>,
  onChosen: (String) -> Unit,
  isChecked: (String) -> Boolean,
  needShowSpeedSearch: Boolean = services.size >= 10,
) : ListPopupImpl(project, MyListPopupStep(services = services.toList(),
                                           onChosen = onChosen, isChecked = isChecked,
                                           needShowSpeedSearch = needShowSpeedSearch)
) {

  init {
    if (needShowSpeedSearch) {
      // Shows the search field from the start, not only after the user starts typing.
      setSpeedSearchAlwaysShown()
    }
  }

  override fun handleNextStep(nextStep: PopupStep<*>?, parentValue: Any?, e: InputEvent?): Boolean {
    // Repaint the popup to reflect the new status of the checked item. Always returns false, so the popup
    // is not closed after any operation.
    component.repaint()
    component.revalidate()
    return false
  }

  private class MyListPopupStep(
    services: List<String>,
    private val onChosen: (String) -> Unit,
    private val isChecked: (String) -> Boolean,
    private val needShowSpeedSearch: Boolean,
  ) : BaseListPopupStep<String>(TITLE, services) {

    /**
     * Called when the user clicks on an item in the popup
     */
    override fun onChosen(selectedValue: String, finalChoice: Boolean): PopupStep<*>? {
      onChosen.invoke(selectedValue)
      // This step goes to handleNextStep, which returns false, so the popup stays open for more
      // toggles.
      return FINAL_CHOICE
    }

    override fun getIconFor(value: String): Icon {
      // We need to set the icons, since checked items icons depends on the status of each item, which can change independently
      return if (isChecked.invoke(value)) {
        AllIcons.Actions.Checked
      }
      else {
        ICON_UNCHECKED
      }
    }

    /**
     * Mnemonics are off while speed search is on, so typed letters filter the list instead of
     * jumping to items.
     */
    override fun isMnemonicsNavigationEnabled(): Boolean = !needShowSpeedSearch

    override fun isSpeedSearchEnabled(): Boolean = needShowSpeedSearch
  }


  companion object {

    @Nls
    private val TITLE: String = DockerBundle.message("DockerComposeDeploymentEditor.services.popup.title")

    /**
     * Blank icon that keeps an icon slot for unchecked items.
     */
    private val ICON_UNCHECKED: Icon = JBUIScale.scaleIcon(EmptyIcon.create(12))
  }
}
