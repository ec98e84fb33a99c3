/*
 * Adds a new-file action that creates a Dockerfile from the internal "Dockerfile" template in the
 * one directory selected in the IDE view. update and actionPerformed both find that directory
 * through getPsiDirectory. update hides the action in Rider, when zero or several directories are
 * selected, and when the directory already holds a regular file named Dockerfile. actionPerformed
 * creates the file through an ElementCreator whose create step calls doCreate. If the new file's
 * document is the one in the selected editor, it then selects the file in the view and puts the
 * caret back.
 */
package com.intellij.docker.action

import com.intellij.CommonBundle
import com.intellij.docker.i18n.DockerBundle
import com.intellij.ide.actions.CreateFileFromTemplateAction
import com.intellij.ide.actions.ElementCreator
import com.intellij.ide.actions.NewFileActionWithCategory
import com.intellij.ide.fileTemplates.FileTemplateManager
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.util.PlatformUtils

class NewDockerfileAction : DumbAwareAction(), NewFileActionWithCategory {
  /**
   * update reads PSI and VFS state for the selected directory, so it runs on a background thread
   * rather than the EDT.
   */
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    super.update(e)
    e.presentation.isEnabledAndVisible = isAvailable(e)
  }

  override fun actionPerformed(e: AnActionEvent) {
    // The directory is looked up again here, because it may have become invalid since update ran.
    val psiDir = getPsiDirectory(e) ?: return
    if (!psiDir.isValid) {
      return
    }

    val dockerfile = createDockerfile(psiDir) ?: return

    val project = psiDir.project
    val view = e.getData(LangDataKeys.IDE_VIEW)
    val editor = FileEditorManager.getInstance(project).selectedTextEditor
    // Selection and caret work only happen when the selected text editor shows the new
    // Dockerfile's document; with no view or no editor, the file is created and nothing else is
    // done.
    if (view != null && editor != null && editor.document == PsiDocumentManager.getInstance(project).getDocument(dockerfile)) {
      // The offset is read before selectElement, so the caret position seen beforehand can be
      // restored afterwards.
      val offset = getOffsetToPreserve(editor)
      view.selectElement(dockerfile)
      // -1 means there is nothing to restore. The editor is checked again because it may have been
      // disposed while the element was selected.
      if (offset != -1 && !editor.isDisposed) {
        editor.caretModel.moveToOffset(offset)
      }
    }
  }

  private fun createDockerfile(psiDir: PsiDirectory): PsiFile? {
    val project = psiDir.project
    val errorTitle = CommonBundle.getErrorTitle()
    // create returns an empty array when doCreate yields null, so callers treat that case as
    // "nothing created".
    val elementCreator = object : ElementCreator(project, errorTitle) {
      override fun create(newName: String): Array<PsiElement> {
        val file = doCreate(psiDir) ?: return PsiElement.EMPTY_ARRAY
        return arrayOf(file)
      }

      override fun getActionName(newName: String): String = DockerBundle.message("action.NewDockerfile.text")
    }

    // tryCreate returns the created elements. firstOrNull turns an empty result into null, and
    // actionPerformed then stops.
    return elementCreator.tryCreate(DOCKERFILE_FILENAME).firstOrNull() as PsiFile?
  }

  private fun isAvailable(e: AnActionEvent): Boolean {
    return when {
      // In Rider the action is always hidden, whatever is selected.
      PlatformUtils.isRider() -> false
      else -> run {
        val psiDir = getPsiDirectory(e)
        if (psiDir == null || !psiDir.isValid) {
          return@run false
        }

        val virtualDir = psiDir.virtualFile
        // An existing Dockerfile hides the action, so a second file with the same name is never
        // offered.
        virtualDir.isValid && virtualDir.isDirectory && findChildDockerfile(virtualDir) == null
      }
    }
  }

  private fun getPsiDirectory(e: AnActionEvent): PsiDirectory? {
    val view = e.getData(LangDataKeys.IDE_VIEW)
    val directories = view?.directories ?: PsiDirectory.EMPTY_ARRAY
    // Any count other than exactly one directory gives null. For example, two selected folders
    // disable the action.
    return if (directories.size == 1) directories[0] else null
  }

  // A caret at offset 0 is not worth restoring
  private fun getOffsetToPreserve(editor: Editor): Int {
    val offset = editor.caretModel.offset
    return if (offset == 0) -1 else offset
  }

  private fun doCreate(psiDir: PsiDirectory): PsiFile? {
    val fileTemplateManager = FileTemplateManager.getInstance(psiDir.project)
    val template = fileTemplateManager.getInternalTemplate(DOCKERFILE_TEMPLATE_NAME)
    return CreateFileFromTemplateAction.createFileFromTemplate(
      DOCKERFILE_TEMPLATE_NAME,
      template,
      psiDir,
      null,
      true,
      emptyMap<String, String>()
    )
  }

  private fun findChildDockerfile(dir: VirtualFile): VirtualFile? {
    if (dir.isValid) {
      val dockerfile = dir.findChild(DOCKERFILE_FILENAME)
      // A directory named Dockerfile does not count, so the action stays available next to it.
      return if (dockerfile != null && dockerfile.isValid && !dockerfile.isDirectory) dockerfile else null
    }
    return null
  }

  /**
   * The category groups this action with other new-file actions.
   */
  override fun getCategory(): String {
    return "Deployment"
  }

}

private const val DOCKERFILE_TEMPLATE_NAME = "Dockerfile"

/**
 * The file name matches the template name, so the created file and the existence check use the
 * same name.
 */
private const val DOCKERFILE_FILENAME = "Dockerfile"
