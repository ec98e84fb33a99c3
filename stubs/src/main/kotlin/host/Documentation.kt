// The example host's quick documentation (the IDE's part): asks the registered documentation providers for the element at a caret, prints what the popup shows.
package host

import com.intellij.lang.documentation.DocumentationProvider
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import java.nio.file.Path

/** `documentation FILE OFFSET` (FILE relative to the project): Ctrl+Q at OFFSET. */
object Documentation {
  fun print(project: Project, path: String, offset: Int) {
    val vFile = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(Path.of(project.basePath!!).resolve(path))
                ?: throw IllegalArgumentException("no file $path")
    val file = PsiManager.getInstance(project).findFile(vFile) ?: throw IllegalArgumentException("no PSI for $path")
    val element = file.findElementAt(offset) ?: throw IllegalArgumentException("no element at $path:$offset")
    // As the IDE's popup does: the first provider that has documentation for the element wins.
    val doc = ApplicationManager.getApplication().extensionArea.getExtensionPoint<Any>("com.intellij.lang.documentationProvider").extensionList
      .filterIsInstance<DocumentationProvider>().firstNotNullOfOrNull { it.generateDoc(element, element) }
    // The HTML on one line: each line trimmed, blank ones dropped.
    println("[doc] $path:$offset " + (doc?.lines()?.map { it.trim() }?.filter { it.isNotEmpty() }?.joinToString("") ?: "(no documentation)"))
  }
}
