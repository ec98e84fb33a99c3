// Stand-in for the IDE platform's TargetEnvironmentWizard: the new-target wizard dialog; nothing is shown and it reports "cancelled".
package com.intellij.execution.target

import com.intellij.ide.wizard.AbstractWizardStepEx
import com.intellij.openapi.project.Project

class TargetEnvironmentWizard(
  val project: Project,
  val title: String,
  val subject: TargetEnvironmentConfiguration,
  val steps: List<AbstractWizardStepEx>,
) {
  private var currentStep = 0

  fun proceedToNextStep() {
    if (currentStep < steps.size - 1) currentStep++
  }

  fun showAndGet(): Boolean = false
}
