/*
 * Provides a browse-button text field for host paths that installs its own auto-popup path
 * completion in place of the base class's completion. Suggestions come from the local file system,
 * filtered by the given descriptor, which defaults to a single local file. Path macros can be
 * expanded in the field: PROJECT_DIR when a project with a base path is given, the user's path
 * macros, and USER_HOME.
 */
package com.intellij.docker.deployment.ui

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.PathMacros
import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.fileChooser.ex.FileTextFieldImpl
import com.intellij.openapi.fileChooser.ex.LocalFsFinder
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import java.awt.event.ActionListener
import javax.swing.JTextField
import org.jetbrains.jps.model.serialization.PathMacroUtil

class DockerHostPathField @JvmOverloads constructor(
    browseActionListener: ActionListener? = null,
    private val project: Project? = null,
    descriptor: FileChooserDescriptor = FileChooserDescriptorFactory.createSingleLocalFileDescriptor()
) : TextFieldWithBrowseButton(browseActionListener) {
    init {
        // Called from init. The constructor property project is already assigned at this point, so
        // macroMap can read it.
        myInstallPathCompletion(descriptor)
    }

    override fun installPathCompletion(fileChooserDescriptor: FileChooserDescriptor?, parent: Disposable?) {
        // Completion is set up by myInstallPathCompletion instead
    }

    private fun myInstallPathCompletion(descriptor: FileChooserDescriptor) {
        val field = childComponent
        val textField = field as JTextField
        val finder = LocalFsFinder()
        val filter = LocalFsFinder.FileChooserFilter(descriptor, true)
        val macroMap = this.macroMap

        // Path completion field that pops up suggestions automatically
        object : FileTextFieldImpl(textField, finder, filter, macroMap, null) {
            init {
                myAutopopup = true
            }
        }
    }

    /**
     * Built fresh on each read. USER_HOME is written after the user macros, so it replaces a user
     * macro of the same name. A user macro named PROJECT_DIR replaces the project path.
     */
    private val macroMap: Map<String, String>
        get() {
            val map: MutableMap<String, String> = LinkedHashMap()
            if (project != null) {
                project.basePath?.let { basePath ->
                    map["PROJECT_DIR"] = basePath
                }
            }
            val macroManager = PathMacros.getInstance()
            val userMacros = macroManager.userMacros
            map.putAll(userMacros)
            val homePath = PathMacroUtil.getUserHomePath()
            map["USER_HOME"] = homePath
            // Every key is wrapped in dollar signs. For example, USER_HOME becomes $USER_HOME$,
            // which is the form used in path text.
            return map.mapKeys { "${'$'}${it.key}${'$'}" }
        }
}
