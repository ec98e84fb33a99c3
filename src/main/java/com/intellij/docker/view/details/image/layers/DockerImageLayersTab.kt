/*
 * Shows an image's layers as a table beside a file view and a details pane. createComponent starts
 * a background LayersHistoryLoader and returns the horizontal splitter at once, so the splitter is
 * empty until that work fills it. When a row is selected, the listener puts that layer's details
 * into the vertical splitter. Once the analysis flag is set, it also puts the layer's file tree,
 * or an empty-layer message, into the horizontal splitter's second side. Details panels and file
 * trees are cached per layer until dispose clears them.
 */
package com.intellij.docker.view.details.image.layers

import com.intellij.docker.agent.image.layers.DockerImageLayersAnalyzer
import com.intellij.docker.agent.util.safeCatching
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.DockerImageRuntime
import com.intellij.docker.runtimes.launch
import com.intellij.docker.ui.utils.asNlsSafe
import com.intellij.docker.ui.utils.createTableView
import com.intellij.docker.ui.utils.disableDefaultActions
import com.intellij.docker.ui.utils.nonOpaque
import com.intellij.docker.ui.utils.setText
import com.intellij.docker.ui.utils.withBackground
import com.intellij.docker.ui.utils.withTreeBackground
import com.intellij.docker.ui.utils.withoutBorder
import com.intellij.docker.view.details.DockerDetailsTab
import com.intellij.docker.view.details.DockerTabManager
import com.intellij.icons.AllIcons
import com.intellij.lang.Language
import com.intellij.openapi.keymap.KeymapUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ui.componentsList.components.ScrollablePanel
import com.intellij.openapi.ui.VerticalFlowLayout
import com.intellij.openapi.util.NlsSafe
import com.intellij.ui.JBColor
import com.intellij.ui.OnePixelSplitter
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.components.JBPanelWithEmptyText
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.table.TableView
import com.intellij.util.text.nullize
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.StatusText
import com.intellij.util.ui.UIUtil
import com.intellij.util.ui.components.BorderLayoutPanel
import java.awt.BorderLayout
import java.awt.Color
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.ListSelectionModel
import javax.swing.ScrollPaneConstants
import kotlin.math.pow
import net.miginfocom.layout.CC
import net.miginfocom.layout.LC
import net.miginfocom.swing.MigLayout
import org.jetbrains.annotations.Nls

/**
 * Detail tab for a single image runtime; the runtime supplies both the coroutine context used for
 * background work and the project-independent data shown in the UI.
 */
class DockerImageLayersTab(
    tabManager: DockerTabManager,
    runtime: DockerImageRuntime
) : DockerDetailsTab<DockerImageRuntime>(tabManager, runtime) {
    override val title = DockerBundle.messagePointer("DockerImageLayersTab.title")

    /*
    The tab can be closed.
     */
    override val isClosable: Boolean = true

    @Volatile
    internal var myAnalyzingWasPerformed = false

    /**
     * Built lazily on first access, so columns and the copy action exist only once something asks
     * for the table.
     */
    internal val myLayersTable by lazy {
        createTableView<DockerImageLayersAnalyzer.Layer> {
            // Shows an eight-character slice of the digest, characters 7 through 14; a blank
            // digest shows the localized missing text instead.
            column(DockerBundle.message("DockerImageLayersTab.element.digest"), { layer -> layer.digest.nullize(true)?.substring(7, 15) ?: DockerBundle.message("DockerImageLayersTab.value.missing") })
            column(DockerBundle.message("DockerImageLayersTab.column.command"), { layer -> layer.command.removeExtraSpaces().nullize(true) ?: DockerBundle.message("DockerImageLayersTab.value.missing") })
            // Sorting by the displayed size text would be lexical, so both values are parsed to
            // bytes first; a size the parser rejects makes the comparison throw.
            column(DockerBundle.message("DockerImageLayersTab.column.size"), layerSizeProperty, comparator = Comparator { first, second -> first.size.humanReadableSizeToBytes().compareTo(second.size.humanReadableSizeToBytes()) })
        }.apply {
            // Replaces the table's default copy handling with the custom closure bound to this
            // table.
            actionMap.put("copy", DockerImageLayersTabMyLayersTableClosure2x2x1(this))
            // With no sort keys the rows keep the order they were given in until the user clicks a
            // header.
            rowSorter.sortKeys = emptyList()
            columnModel.getColumn(0).maxWidth = 150
            columnModel.getColumn(2).maxWidth = 110
            // The selection listener reads a single selectedObject, so multi-selection is turned
            // off.
            selectionModel.selectionMode = ListSelectionModel.SINGLE_SELECTION
        }
    }

    internal val myHorizontalSplitter by lazy { OnePixelSplitter(false, 0.6F) }
    internal val myVerticalSplitter by lazy { OnePixelSplitter(true, 0.6F) }
    /**
     * Internal rather than private so other code in the module can reach the cached details
     * panels. Keys are layer objects, so equal layers share one panel.
     */
    internal val myDetailsComponentsCache = mutableMapOf<DockerImageLayersAnalyzer.Layer, JComponent>()
    private val myFileTreeComponentsCache: MutableMap<DockerImageLayersAnalyzer.Layer, JComponent> = mutableMapOf()

    /**
     * Drops the cached Swing components so they are not kept alive after the tab closes.
     */
    override fun dispose() {
        myDetailsComponentsCache.clear()
        myFileTreeComponentsCache.clear()
    }

    override fun createComponent(): JComponent {
        runtime.context.launch {
            // Any exception from the loader is caught and logged as a warning, so a failed load
            // leaves the tab empty rather than propagating.
            safeCatching { LayersHistoryLoader(runtime.context.agent.cliFacade.docker(), this@DockerImageLayersTab).run() }.onFailure {
                logger.warn(it)
            }
        }
        return myHorizontalSplitter
    }

    /**
     * Extension on a table, but the body reads myLayersTable and the splitters, so it only makes
     * sense when installed on that same table.
     */
    internal fun TableView<DockerImageLayersAnalyzer.Layer>.installSelectionListener() {
        selectionModel.addListSelectionListener { e ->
            if (!e.valueIsAdjusting) {
                myLayersTable.selectedObject?.let { layer ->

                    myVerticalSplitter.secondComponent = myDetailsComponentsCache.computeIfAbsent(layer) {
                        createDetailsPanelFor(layer, project)
                    }
                    when {
                        // Before analysis, the file side of the horizontal splitter is left
                        // unchanged.
                        myAnalyzingWasPerformed.not() -> {
                            return@addListSelectionListener
                        }
                        // An empty content list gets a fresh status panel each time instead of a
                        // cached tree.
                        layer.content.isEmpty() -> {
                            myHorizontalSplitter.secondComponent =
                                emptyPanel { text -> text.setText(DockerBundle.message("DockerImageLayersTab.status.empty.layer")) }
                        }
                        else -> {
                            myHorizontalSplitter.secondComponent =
                                myFileTreeComponentsCache.computeIfAbsent(layer) {
                                    createFilesTreeFor(layer, project, runtime)
                                }
                        }
                    }
                }
            }
        }
    }

    /**
     * Turns the status text into a link; clicking it launches ConfigureAnalyzeStatusTextJob with
     * this tab, the runtime and the same status text.
     */
    internal fun configureAnalyzeStatusText(statusText: StatusText, runtime: DockerImageRuntime) {
        statusText.setText(
            DockerBundle.message("DockerImageLayersTab.status.need.analyze"), SimpleTextAttributes.LINK_PLAIN_ATTRIBUTES
        ) {
            runtime.context.launch { ConfigureAnalyzeStatusTextJob(this@DockerImageLayersTab, runtime, statusText).run() }
        }
    }

    companion object {
        /**
         * Group 1 is the numeric part and group 2 is the letters of the unit, so "1.5MB" splits
         * into "1.5" and "MB".
         */
        private val sizeRegex = Regex("([\\d+.*|?]+)([a-zA-Z]+)")

        internal val backgroundColor: Color
            get() = UIUtil.getTreeBackground()

        /**
         * Inline so the configuring lambda is not allocated; returns a borderless panel painted
         * with the tree background.
         */
        private inline fun emptyPanel(configureText: (text: StatusText) -> Unit): JPanel {
            val emptyText = JBPanelWithEmptyText()
            configureText(emptyText.emptyText)
            return emptyText.withoutBorder().withBackground(backgroundColor)
        }

        private fun detailsElement(@Nls name: String, @NlsSafe domainValue: String): JLabel {
            // The label is rendered as HTML: the name in bold, then the value, or an italic
            // missing marker when the value is blank.
            return JLabel("<html><b>$name: </b><span>${domainValue.normalizeEmpty()}</span></html>".asNlsSafe())
        }

        private fun String.removeExtraSpaces(): String = replace("\\s+".toRegex(), " ")

        /**
         * Whitespace is collapsed first so the prefixes match. For example, "/bin/sh   -c  #(nop)
         * CMD x" becomes "/bin/sh -c #(nop) CMD x" and then "CMD x".
         */
        private fun String.normalizeCommand(): String {
            return removeExtraSpaces().removePrefix("/bin/sh -c ").removePrefix("#(nop) ")
        }

        /**
         * nullize(true) treats blank strings as null too, so whitespace-only values also show the
         * italic missing text.
         */
        private fun String?.normalizeEmpty() = this.nullize(true) ?: "<i>${DockerBundle.message("DockerImageLayersTab.value.missing")}</i>"

        private fun createFilesTreeFor(
            layer: DockerImageLayersAnalyzer.Layer,
            project: Project,
            image: DockerImageRuntime
        ): JPanel {
            // Tree over the layer's filesTree roots. The image runtime is passed so that the open
            // and download actions can reach the image.
            val tree = DockerImageLayerFilesTree(
                image = image,
                roots = layer.filesTree,
                project = project
            )
            // Default add and remove actions are disabled. Expand and collapse are bound to
            // whatever shortcuts the active keymap assigns to ExpandAll and CollapseAll, scoped to
            // the tree.
            return ToolbarDecorator.createDecorator(tree).let {
                it.disableDefaultActions()
                it.addExtraAction(ExpandTreeAction(DockerBundle.message("DockerDeleteProvider.button.expand.all"), null, AllIcons.Actions.Expandall, tree).also { action ->
                    action.registerCustomShortcutSet(KeymapUtil.getActiveKeymapShortcuts("ExpandAll"), tree)
                })
                it.addExtraAction(
                    CollapseTreeAction(
                        DockerBundle.message("DockerDeleteProvider.button.collapse.all"), null, AllIcons.Actions.Collapseall, tree
                    ).also { action -> action.registerCustomShortcutSet(KeymapUtil.getActiveKeymapShortcuts("CollapseAll"), tree) })
                it.addExtraAction(DockerImageLayersSortByActionGroup(tree))
                it.addExtraAction(DockerImageLayersOpenFileAction(tree, image))
                it.addExtraAction(DockerImageLayerDownloadNonOpenableFile(tree, image))
                it.createPanel().withoutBorder()
            }
        }

        /**
         * Scrollable vertical stack of id, digest, command, comment, created and size rows, using
         * the normalized command text.
         */
        private fun createDetailsPanelFor(layer: DockerImageLayersAnalyzer.Layer, project: Project): JPanel {
            return BorderLayoutPanel().nonOpaque().withoutBorder().also { view ->
                val content = ScrollablePanel(VerticalFlowLayout(0, 10, 10, true, false)).withoutBorder().withBackground(backgroundColor).nonOpaque()
                JBScrollPane(content, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED).withoutBorder().also { scroll ->
                    view.add(scroll, BorderLayout.CENTER)
                    content.add(detailsElement(DockerBundle.message("DockerImageLayersTab.element.id"), layer.id))
                    content.add(detailsElement(DockerBundle.message("DockerImageLayersTab.element.digest"), layer.digest))
                    content.add(CommandComponent(layer.command.normalizeCommand(), project).withBackground(backgroundColor))
                    content.add(detailsElement(DockerBundle.message("DockerImageLayersTab.element.comment"), layer.comment))
                    // Shows the creation time with the relative age in italics after it.
                    content.add(detailsElement(
                        DockerBundle.message("DockerImageLayersTab.element.created"),
                        "${layer.createdAt}<i> (${layer.createdSince})</i>"
                    ).also {
                        // fixed timestamps set by reproducible builds
                        val isReproducibleImage = layer.createdAt == "1970-01-01T01:00:00+01:00" || layer.createdAt == "1980-01-01T01:00:01+01:00"
                        // Only the two listed timestamp strings get the tooltip; other times, even
                        // equal instants written differently, do not.
                        if (isReproducibleImage) {
                            it.toolTipText = DockerBundle.message("DockerImageLayersTab.reproducible.image.tooltip")
                        }
                    })
                    content.add(detailsElement(DockerBundle.message("DockerImageLayersTab.element.size"), layer.size))
                }
            }
        }

        /**
         * Wraps the layers table with a zero-width toolbar border and no default actions.
         */
        internal fun createLayersTablePanel(table: TableView<DockerImageLayersAnalyzer.Layer>): JPanel {
            return ToolbarDecorator.createDecorator(table).apply {
                setToolbarBorder(JBUI.Borders.customLine(JBColor.border(), 0, 0, 0, 0))
                disableDefaultActions()
            }.createPanel().withoutBorder()
        }

        /**
         * Uses 1024 per unit step, so "1.5MB" gives 1.5 × 1024² = 1572864. Units are
         * case-insensitive, and anything outside b, kb, mb and gb throws IllegalArgumentException.
         */
        private fun String.humanReadableSizeToBytes(): Long {
            val mather = sizeRegex.matchEntire(this) ?: throw IllegalArgumentException("Wrong size format")
            val number = mather.groupValues[1].toDouble()
            val factor = 1024F
            return when (mather.groupValues[2].lowercase()) {
                "b" -> number.toLong()
                "kb" -> (number * factor).toLong()
                "mb" -> (number * factor.pow(2F)).toLong()
                "gb" -> (number * factor.pow(3F)).toLong()
                else -> throw IllegalArgumentException("Wrong size format")
            }
        }
    }

    /**
     * Command row: a single MigLayout cell arrangement with no insets or gaps.
     */
    private class CommandComponent(command: String, project: Project) :
        JPanel(MigLayout(LC().insets("0").gridGap("0", "0").noVisualPadding())) {
        init {
            // A blank command falls back to a plain detail row, which renders the italic missing
            // marker.
            if (command.isBlank()) {
                add(detailsElement(DockerBundle.message("DockerImageLayersTab.element.command"), command))
            }
            else {
                val labelText = "<html><b>${DockerBundle.message("DockerImageLayersTab.element.command")}: </b></html>"
                add(JLabel(labelText), "flowy, top, gaptop 1.7")
                // The Dockerfile language lookup result is passed straight to the text field so
                // the command can be shown with that language's support.
                val language = Language.findLanguageByID("Dockerfile")
                add(CommandLanguageTextField(project, command, language).withTreeBackground(), CC().grow().push().span())
            }
        }
    }
}
