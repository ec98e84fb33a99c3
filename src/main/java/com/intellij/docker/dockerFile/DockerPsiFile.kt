package com.intellij.docker.dockerFile

import com.intellij.docker.agent.util.unquote
import com.intellij.docker.dockerFile.parser.psi.DockerFileAddOrCopyCommand
import com.intellij.extapi.psi.PsiFileBase
import com.intellij.openapi.fileTypes.FileType
import com.intellij.psi.FileViewProvider

class DockerPsiFile(viewProvider: FileViewProvider) : PsiFileBase(viewProvider, DockerLanguage) {
  override fun getFileType(): FileType = DockerFileType.DOCKER_FILE_TYPE

  /**
   * The source paths of the top-level ADD and COPY commands that read from the build context: the
   * destination, commands copying `--from` another stage or image, and URLs are left out.
   */
  fun localCopySourcePaths(): List<String> =
    children.filterIsInstance<DockerFileAddOrCopyCommand>()
      .filter { command -> command.regularOptionList.none { it.identifier?.text.equals("from", ignoreCase = true) } }
      .flatMap { command ->
        val jsonForm = command.parametersInJsonForm
        val paths = jsonForm?.stringLiteralList?.map { it.text.unquote() } ?: command.fileOrUrlList.map { it.text }
        paths.dropLast(1)
      }
      .filter { !it.contains("://") }

  override fun toString(): String = "DockerFile: $name"
}
