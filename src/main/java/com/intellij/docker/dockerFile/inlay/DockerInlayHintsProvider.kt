/*
 * Puts a clickable icon in the Dockerfile editor just before the stage name of each `FROM ... AS
 * <name>` instruction. The collector checks each PSI element for a `FROM` token and walks up to
 * its command and stage declaration. It then finds the Docker run configurations whose `--target`
 * build option names that stage. That list, taken once when the hint is built, sets the icon and
 * tooltip and is kept in the click handler. A click builds the stage, runs or edits a matching
 * configuration, or opens a popup, depending on how many configurations and Docker servers exist.
 */
package com.intellij.docker.dockerFile.inlay

import com.intellij.codeInsight.hints.FactoryInlayHintsCollector
import com.intellij.codeInsight.hints.ImmediateConfigurable
import com.intellij.codeInsight.hints.InlayHintsCollector
import com.intellij.codeInsight.hints.InlayHintsProvider
import com.intellij.codeInsight.hints.InlayHintsSink
import com.intellij.codeInsight.hints.InlayPresentationFactory
import com.intellij.codeInsight.hints.NoSettings
import com.intellij.codeInsight.hints.SettingsKey
import com.intellij.codeInsight.hints.ChangeListener
import com.intellij.codeInsight.hints.presentation.InlayPresentation
import com.intellij.codeInsight.hints.presentation.ScaleAwarePresentationFactory
import com.intellij.docker.ConfigureNewRunConfig
import com.intellij.docker.DockerIcons
import com.intellij.docker.DockerRunConfigurationCreator
import com.intellij.docker.EditExistingRunConfig
import com.intellij.docker.RunOrBuildExistingRunConfig
import com.intellij.docker.deployment.DockerRunConfig
import com.intellij.docker.deploymentSource.DockerFileDeploymentSourceType
import com.intellij.docker.dockerFile.lexer.DockerTokenTypes
import com.intellij.docker.dockerFile.parser.psi.DockerFileFromCommand
import com.intellij.docker.dockerFile.parser.psi.DockerFileFromStageDeclaration
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.i18n.DockerBundle.message
import com.intellij.docker.i18n.DockerBundle.messagePointer
import com.intellij.icons.AllIcons
import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.editor.DefaultLanguageHighlighterColors
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiErrorElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.dsl.builder.panel
import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerCloudType
import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.dockerFile.DockerPsiFile
import com.intellij.docker.dockerFile.detectContextFolderForDockerfile
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiManager
import com.intellij.remoteServer.configuration.RemoteServer
import com.intellij.remoteServer.configuration.RemoteServersManager

import java.awt.event.MouseEvent

import javax.swing.Icon
import javax.swing.JComponent

import org.jetbrains.annotations.Nls

class DockerInlayHintsProvider : InlayHintsProvider<NoSettings> {

    override val key: SettingsKey<NoSettings> = KEY
    override val name: String = DockerBundle.message("DockerInlayHintsProvider.name")
    override val previewText: String? = null
    override val description: String = DockerBundle.message("an.icon.to.quickly.build")

    /**
     * No collector is returned while indexes are being built or for the default project, so no
     * hints appear there.
     */
    override fun getCollectorFor(file: PsiFile, editor: Editor, settings: NoSettings, sink: InlayHintsSink): InlayHintsCollector? =
        if (DumbService.isDumb(file.project) || file.project.isDefault) {
            null
        } else {
            MyCollector(editor)
        }

    override fun createSettings(): NoSettings = NoSettings()
    override fun createConfigurable(settings: NoSettings): ImmediateConfigurable = object : ImmediateConfigurable {
        override fun createComponent(listener: ChangeListener): JComponent = panel {}
    }

    /**
     * Stateless apart from the scale-aware factory, which wraps the base `factory` so icon size
     * and padding follow the editor's scale.
     */
    internal class MyCollector(editor: Editor) : FactoryInlayHintsCollector(editor) {
        private val scaleAwareFactory = ScaleAwarePresentationFactory(editor, factory)

        /**
         * Returning true keeps the platform visiting the following elements. Only an element
         * without an AST node ends the pass early.
         */
        override fun collect(element: PsiElement, editor: Editor, sink: InlayHintsSink): Boolean {
            val node = element.node ?: return false
            // Only the `FROM` keyword token triggers a hint, so each `FROM` command is handled
            // once.
            if (node.elementType != DockerTokenTypes.FROM) return true
            val fromCommand = PsiTreeUtil.getParentOfType(element, DockerFileFromCommand::class.java) ?: return true
            val stage = fromCommand.fromStageDeclaration ?: return true
            if (!isValidFromStage(stage)) return true
            // The image reference is rebuilt by joining the text of its name-chain parts with no
            // separator.
            val imageName = fromCommand.nameChainList.joinToString(separator = "") { it.text }
            val declaredNameElement = stage.declaredName
            val startOffset = declaredNameElement.textRange.startOffset
            val text = declaredNameElement.text
            // The inlay sits at the start of the stage name and is bound to the text before it, so
            // it shows between `AS` and the name.
            sink.addInlineElement(startOffset, true, buildPresentation(imageName, text, declaredNameElement, editor), false)
            return true
        }

        /**
         * A stage whose name is directly followed by a parse error gets no hint, so half-typed
         * declarations stay undecorated.
         */
        private fun isValidFromStage(stage: DockerFileFromStageDeclaration) =
            stage.isValid && stage.declaredName.nextSibling !is PsiErrorElement


        /**
         * The matching configurations are looked up once here and kept in the click handler. A
         * click acts on the list as it stood when the hint was drawn, not as it is when clicked.
         */
        private fun buildPresentation(imageName: String, declaredName: String, element: PsiElement, editor: Editor): InlayPresentation = with(factory) {
            val file = element.containingFile.virtualFile
            // A file with no virtual file, such as one held only in memory, has no run
            // configurations and gets a hint that does nothing when clicked.
            val foundConfigs: List<DockerRunConfig.Wrapper> = if (file == null) {
                emptyList()
            } else {
                DockerRunConfig.Wrapper.dockerConfigs(element.project, file, DockerFileDeploymentSourceType.getInstance())
                    .filter { it.isForNamedTarget(declaredName) }
            }
            // The icon is followed by an empty text inset six pixels wide, which leaves a gap
            // before the stage name.
            seq(
                referenceOnHover(
                    withTooltip(
                        computeTooltip(foundConfigs, declaredName),
                        scaleAwareFactory.lineCentered(
                            scaleAwareFactory.container(
                                presentation = scaleAwareFactory.smallScaledIcon(computeIcon(foundConfigs)),
                                padding = InlayPresentationFactory.Padding(2, 2, 1, 1),
                                roundedCorners = InlayPresentationFactory.RoundedCorners(6, 6),
                                background = editor.colorsScheme.getColor(DefaultLanguageHighlighterColors.INLINE_REFACTORING_SETTINGS_DEFAULT)
                            )
                        )
                    )
                ) { mouseEvent, _ ->
                    if (file != null) {
                        showPopupOrRun(imageName, declaredName, mouseEvent, element, file, foundConfigs)
                    }
                },
                scaleAwareFactory.inset(text(""), right = 6)
            )
        }

        /**
         * Zero configurations, or a single build-only one, show the build icon. A single run
         * configuration shows the run icon, and two or more show the "all matches" icon.
         */
        private fun computeIcon(configs: List<DockerRunConfig.Wrapper>): Icon =
            when (configs.size) {
                0 -> AllIcons.Actions.Compile
                1 -> if (configs.first().fromConfig { it.isBuildOnly }) {
                    AllIcons.Actions.Compile
                } else {
                    AllIcons.RunConfigurations.TestState.Run
                }
                else -> AllIcons.Actions.FindAndShowNextMatches
            }

        /**
         * Follows the same three cases as `computeIcon`, so the tooltip always matches the icon
         * shown.
         */
        @Nls
        private fun computeTooltip(configs: List<DockerRunConfig.Wrapper>, declaredName: String): String =
            when (configs.size) {
                0 -> message("DockerInlayHintsProvider.tooltip.build", declaredName)
                1 -> if (configs.first().fromConfig { it.isBuildOnly }) {
                    message("DockerInlayHintsProvider.tooltip.build", declaredName)
                } else {
                    message("DockerInlayHintsProvider.tooltip.run", declaredName)
                }
                else -> message("DockerInlayHintsProvider.tooltip.all", declaredName)
            }

        /**
         * With zero or one configuration and at most one Docker server, the action runs at once
         * and returns before any popup. Only the remaining cases fill `mainGroup` and reach the
         * popup.
         */
        private fun showPopupOrRun(imageName: String, declaredName: String, mouseEvent: MouseEvent, element: PsiElement, file: VirtualFile, foundConfigs: List<DockerRunConfig.Wrapper>) {
            val helper = DockerRunConfigurationCreator(element.project)
            val servers = getDockerServers()
            val mainGroup = DefaultActionGroup()

            when(foundConfigs.size) {
                0 -> when {
                    // With no Docker server set up, a new configuration is opened for editing,
                    // already set to build this stage.
                    servers.isEmpty() -> {
                        object : ConfigureNewRunConfig(helper, file, DockerFileDeploymentSourceType.getInstance(), null) {
                            override fun customize(runConfigWrapper: DockerRunConfig.Wrapper) {
                                runConfigWrapper.defaultConfigCustomisation(imageName, declaredName, file, helper.project)
                            }
                        }.execute()
                        return
                    }
                    // With exactly one server, the stage is built right away as a temporary target
                    // on that server.
                    servers.size == 1 -> {
                        BuildNamedStageAsTemporaryAction(imageName, declaredName, helper, file, servers.first()).execute()
                        return
                    }
                    else -> {
                        // With several servers, each gets its own build entry in a "build"
                        // submenu, so the user picks the server.
                        val buildGroup = DefaultActionGroup.createPopupGroup(messagePointer("DockerFileRunLineMarkerProvider.action.group.build")).apply {
                            this.templatePresentation.icon = DockerIcons.Docker
                        }
                        servers.forEach { dockerServer ->
                            buildGroup.add(BuildNamedStageAsTemporaryAction(imageName, declaredName, helper, file, dockerServer))
                        }
                        mainGroup.add(buildGroup)
                    }
                }
                // A single matching configuration is edited when no server exists, and otherwise
                // run or built directly.
                1 -> {
                    if (servers.isEmpty()) {
                        EditExistingRunConfig(helper, foundConfigs.first()).execute()
                        return
                    } else {
                        RunOrBuildExistingRunConfig(helper, foundConfigs.first()).execute()
                        return
                    }
                }
                else -> {
                    // Each configuration adds a run/build entry, an edit entry and a separator.
                    // For two configurations that is six items, ending with a separator.
                    foundConfigs.forEach { dockerConfig ->
                        mainGroup.add(RunOrBuildExistingRunConfig(helper, dockerConfig))
                        mainGroup.add(EditExistingRunConfig(helper, dockerConfig))
                        mainGroup.add(Separator())
                    }
                }
            }

            val title = message("DockerInlayHintsProvider.popup.title", declaredName)
            // The data context is fetched asynchronously. The popup opens once it arrives, placed
            // at the point of the mouse click.
            DataManager.getInstance().dataContextFromFocusAsync.onSuccess { dataContext ->
                JBPopupFactory.getInstance()
                    .createActionGroupPopup(title, mainGroup, dataContext, JBPopupFactory.ActionSelectionAid.SPEEDSEARCH, true)
                    .show(RelativePoint(mouseEvent))
            }
        }

        /**
         * A configuration matches when the text after `--target ` in its build options equals the
         * stage name. For `--target builder`, it matches the stage `builder`.
         */
        private fun DockerRunConfig.Wrapper.isForNamedTarget(declaredName: String) = this.fromConfig {
            it.buildCliOptions.tryGetTargetName() == declaredName
        }

        /**
         * With no `--target ` substring, `substringAfter` returns the whole options string, so the
         * whole string must equal the stage name to match. Null options become an empty string.
         */
        private fun String?.tryGetTargetName() = this?.substringAfter("--target ") ?: ""
    }

}

/**
 * Settings key shared by the provider's `key` property.
 */
internal val KEY: SettingsKey<NoSettings> = SettingsKey("docker.inlay.hints")

/**
 * Returns the registered Docker servers. Its size picks the branch in `showPopupOrRun`.
 */
internal fun getDockerServers(): List<RemoteServer<DockerCloudConfiguration>> {
  return RemoteServersManager.getInstance().getServers(DockerCloudType.getInstance())
}

/**
 * Each step is skipped when the wrapper is null, and the same wrapper, possibly null, is returned
 * so calls can be chained.
 */
internal fun DockerRunConfig.Wrapper?.defaultConfigCustomisation(imageName: String, stageName: String, psiFile: VirtualFile?, project: Project): DockerRunConfig.Wrapper? {
  val wrapper = this
  // Writes the options in the `--target <stage>` form that `isForNamedTarget` reads back. A
  // configuration made here then matches its stage the next time hints are collected.
  wrapper?.applyToConfig { config: DockerDeploymentConfiguration -> config.buildCliOptions = "--target ${stageName}" }
  // Marked build-only, so a lone configuration made here shows the build icon and tooltip rather
  // than run.
  wrapper?.applyToConfig { config: DockerDeploymentConfiguration -> config.isBuildOnly = true }
  // the image tag carries the stage name
  wrapper?.applyToConfig { config: DockerDeploymentConfiguration -> config.setTheOnlyImageTag("${imageName}_${stageName}") }
  // The context folder is set only when the file resolves to a Dockerfile PSI file, and is
  // otherwise left as it was.
  psiFile?.let { vFile ->
    val dockerFile = PsiManager.getInstance(project).findFile(vFile)
    if (dockerFile is DockerPsiFile) {
      wrapper?.applyToConfig { config: DockerDeploymentConfiguration -> config.contextFolderPath = detectContextFolderForDockerfile(dockerFile) }
    }
  }
  // The configuration name is the Dockerfile path, then a space, then the stage. A file
  // `app/Dockerfile` with stage `build` becomes `app/Dockerfile build`.
  wrapper?.config?.name = "${wrapper.fromConfig { config: DockerDeploymentConfiguration -> config.sourceFilePath }} ${stageName}"
  return wrapper
}
