/*
 * Offers a high-priority intention that pulls the Docker image referenced at the caret.
 * isAvailable asks the registered helper extensions in order and stores the first one that accepts
 * the element in a shared field. invoke later reads that field to get the repo tag, so
 * availability must be checked before invoke runs. invoke then picks a configured Docker server,
 * or shows an error balloon linking to the Docker settings when none exists, and hands the pull to
 * a coroutine.
 */
package com.intellij.docker.image

import com.intellij.codeInsight.hint.HintUtil
import com.intellij.codeInsight.intention.HighPriorityAction
import com.intellij.codeInsight.intention.PsiElementBaseIntentionAction
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.docker.DockerIcons
import com.intellij.docker.DockerMainCoroutineScopeHolder
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.ui.utils.show
import com.intellij.docker.ui.utils.showSelectDockerServerDialog
import com.intellij.docker.utils.getDockerServers
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.Iconable
import com.intellij.openapi.vcs.changes.issueLinks.LinkMouseListenerBase
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.ui.HintHint
import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.SimpleTextAttributes
import com.intellij.util.ui.JBUI
import javax.swing.Icon
import javax.swing.JComponent

class DockerPullIntention : PsiElementBaseIntentionAction(), HighPriorityAction, Iconable {
  /**
   * Pads the label by 2 pixels vertically and 7 horizontally and fills the balloon with the error
   * hint colour; the pull coroutine also uses it to report failures.
   */
  internal fun createErrorBalloon(label: JComponent): Balloon =
    JBPopupFactory.getInstance().createBalloonBuilder(label.also { it.border = JBUI.Borders.empty(2, 7) })
      .setFillColor(HintUtil.getErrorColor())
      .createBalloon()

  // Builds the component and makes its link fragments clickable
  private fun SimpleColoredComponent(block: (SimpleColoredComponent) -> Unit): SimpleColoredComponent =
    SimpleColoredComponent().also {
      block(it)
      LinkMouseListenerBase.installSingleTagOn(it)
    }

  @Volatile
  private var myCachedHelper: DockerPullIntentionHelper? = null

  override fun getIcon(flags: Int): Icon = DockerIcons.PullImage

  override fun getFamilyName(): String {
    return DockerBundle.message("DockerPullIntention.text")
  }

  override fun isAvailable(project: Project, editor: Editor, element: PsiElement): Boolean {
    // Only the first helper that accepts the element is kept, so extension registration order
    // decides which helper builds the repo tag.
    val available = DockerPullIntentionHelper.EP.extensionList.find { it.isAvailable(project, editor, element) }
    myCachedHelper = available
    return myCachedHelper != null
  }

  override fun getText(): String {
    return DockerBundle.message("DockerPullIntention.text")
  }

  override fun generatePreview(project: Project, editor: Editor, file: PsiFile): IntentionPreviewInfo {
    return IntentionPreviewInfo.EMPTY
  }

  /**
   * False because invoke only shows popups and dialogs and launches background work, none of which
   * needs the write lock.
   */
  override fun startInWriteAction() = false

  override fun invoke(project: Project, editor: Editor, element: PsiElement) {
    // Stops silently when no helper was cached or when the helper cannot produce a repo tag for
    // this element.
    val config = myCachedHelper?.getDockerRepoTag(project, editor, element) ?: return
    val servers = getDockerServers()
    if (servers.isEmpty()) {
      // The label is created empty before the balloon exists so that the link callback below can
      // capture the balloon and hide it before opening the Docker settings page.
      val errorComponent = HintUtil.createLabel("", null, HintUtil.getErrorColor(), HintHint())
      val balloon = createErrorBalloon(errorComponent)
      errorComponent.setText(SimpleColoredComponent {
        it.append(DockerBundle.message("DockerPullIntention.missing.docker.configuration.error"))
        it.append(" ")
        it.append(DockerBundle.message("action.Docker.AddDockerConnection.description"), SimpleTextAttributes.LINK_PLAIN_ATTRIBUTES, Runnable {
          balloon.hide()
          ShowSettingsUtil.getInstance().showSettingsDialog(project, DockerBundle.message("configurable.DockerToolsConfigurable.display.name"))
        })
      })
      balloon.show(editor)
      return
    }
    // A single configured server is used directly; with two or more the user picks one, and
    // cancelling the dialog gives null and ends the action.
    val server = servers.singleOrNull() ?: showSelectDockerServerDialog(project,
                                                                        servers,
                                                                        DockerBundle.message("DockerRegistryServiceViewContributor.dialog.title"),
                                                                        DockerBundle.message("DockerRegistryServiceViewContributor.dialog.label"),
                                                                        DockerBundle.message("DockerRegistryServiceViewContributor.dialog.ok"))
    ?: return
    // The pull runs on the main coroutine scope, so invoke returns at once without blocking the
    // editor.
    DockerMainCoroutineScopeHolder.instance.launch(block = DockerPullIntentionInvokeClosure2(element, project, server, config, this, editor))
  }
}
