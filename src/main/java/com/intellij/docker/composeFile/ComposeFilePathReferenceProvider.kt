package com.intellij.docker.composeFile

import com.intellij.openapi.paths.PathReferenceProvider
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiReference
import java.io.File
import java.util.function.Function
import java.util.function.Predicate

/**
 * References from a path in a compose file value to its files, one per path segment. A relative path starts from the
 * folders of [withDefaultPathEvaluator] (by default the compose file's folder); completion lists the names that pass
 * [withPriorityEvaluator] first.
 */
class ComposeFilePathReferenceProvider : PathReferenceProvider {
  private var defaultPathEvaluator: Function<PsiFile, Collection<PsiFileSystemItem>> =
    Function { file -> listOfNotNull(file.originalFile.parent) }
  private var priorityEvaluator: Predicate<String> = Predicate { false }

  fun withDefaultPathEvaluator(evaluator: Function<PsiFile, Collection<PsiFileSystemItem>>): ComposeFilePathReferenceProvider =
    apply { defaultPathEvaluator = evaluator }

  fun withPriorityEvaluator(evaluator: Predicate<String>): ComposeFilePathReferenceProvider = apply { priorityEvaluator = evaluator }

  override fun createReferences(psiElement: PsiElement, references: MutableList<PsiReference>, soft: Boolean): Boolean {
    val text = psiElement.text
    // The path is the unquoted value; its offset in the element skips an opening quote.
    val path = text.trim().removeSurrounding("\"").removeSurrounding("'")
    if (path.isBlank()) return false
    val start = text.indexOf(path)
    val file = psiElement.containingFile ?: return false
    val absolute = File(path).isAbsolute
    val fileSystem = file.originalFile.virtualFile?.fileSystem
    val roots: List<VirtualFile> = if (absolute) emptyList() else defaultPathEvaluator.apply(file).mapNotNull { it.virtualFile }

    var segmentStart = 0
    for (segment in path.split('/')) {
      // The folder the segment is looked up in: for an absolute path that folder itself, else the folder under each root.
      val parentPath = path.substring(0, segmentStart).trimEnd('/')
      val parents = {
        if (absolute) listOfNotNull(fileSystem?.findFileByPath(parentPath.ifEmpty { "/" }))
        else roots.mapNotNull { it.findFileByRelativePath(parentPath) }
      }
      if (segment.isNotEmpty() && segment != "." && segment != "..") {
        val range = TextRange(start + segmentStart, start + segmentStart + segment.length)
        references += SegmentReference(psiElement, range, parents, segment, soft)
      }
      segmentStart += segment.length + 1
    }
    return true
  }

  private inner class SegmentReference(
    private val element: PsiElement,
    private val range: TextRange,
    private val parentFolders: () -> List<VirtualFile>,
    private val name: String,
    private val soft: Boolean,
  ) : PsiReference {
    override fun getElement(): PsiElement = element

    override fun getRangeInElement(): TextRange = range

    private fun parents(): List<VirtualFile> = parentFolders().filter { it.isDirectory }

    override fun resolve(): PsiElement? {
      val target = parents().firstNotNullOfOrNull { it.findChild(name) } ?: return null
      val manager = PsiManager.getInstance(element.project)
      return if (target.isDirectory) manager.findDirectory(target) else manager.findFile(target)
    }

    override fun getVariants(): Array<Any> =
      parents().flatMap { it.children?.toList().orEmpty() }
        .map { it.name }
        .distinct()
        .sortedBy { !priorityEvaluator.test(it) }
        .toTypedArray()

    override fun isSoft(): Boolean = soft
  }
}
