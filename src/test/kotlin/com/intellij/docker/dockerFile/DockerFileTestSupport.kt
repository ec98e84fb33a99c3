package com.intellij.docker.dockerFile

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.codeInsight.completion.PrefixMatcher
import com.intellij.codeInspection.InspectionManager
import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.docker.dockerFile.completion.DockerfileCompletionContributor
import com.intellij.docker.dockerFile.parser.DockerFileParserDefinition
import com.intellij.lang.LanguageParserDefinitions
import com.intellij.openapi.fileTypes.ex.FileTypeManagerEx
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFileFactory

/** Registers the Dockerfile language as the descriptor does, and drives parsing, inspections and completion. */
object DockerFileTestSupport {
  val project: Project by lazy { ProjectManager.getInstance().defaultProject }

  init {
    LanguageParserDefinitions.INSTANCE.addExplicitExtension(DockerLanguage, DockerFileParserDefinition())
    FileTypeManagerEx.getInstanceEx().associateFileName(DockerFileType.DOCKER_FILE_TYPE, DockerFileType.FILE_NAME)
    FileTypeManagerEx.getInstanceEx().associateExtension(DockerFileType.DOCKER_FILE_TYPE, DockerFileType.DOCKER_FILE_TYPE.defaultExtension)
  }

  fun parse(text: String): DockerPsiFile =
    PsiFileFactory.getInstance(project).createFileFromText("Dockerfile", DockerLanguage, text) as DockerPsiFile

  /** Runs the inspection's visitor over every element of the file, as the inspection pass does. */
  fun inspect(tool: LocalInspectionTool, file: DockerPsiFile): List<ProblemDescriptor> {
    val holder = ProblemsHolder(InspectionManager.getInstance(project), file, true)
    val visitor = tool.buildVisitor(holder, true)
    fun visit(element: PsiElement) {
      element.accept(visitor)
      element.children.forEach(::visit)
    }
    visit(file)
    return holder.results
  }

  /** Applies the first fix of the problem and gives the new file text. */
  fun fix(file: DockerPsiFile, problem: ProblemDescriptor): String {
    problem.fixes.first().applyFix(project, problem)
    return file.text
  }

  /** Completes at `<caret>` with the contributor's dummy identifier put in, and gives the lookup strings. */
  fun complete(textWithCaret: String): List<String> {
    val offset = textWithCaret.indexOf("<caret>")
    val text = textWithCaret.replace("<caret>", "")
    val original = parse(text)
    val copy = parse(text.substring(0, offset) + DockerfileCompletionContributor.dummyIdentifier + text.substring(offset))
    val position = copy.findElementAt(offset)!!
    val result = CompletionResultSet(PrefixMatcher(""))
    DockerfileCompletionContributor().fillCompletionVariants(CompletionParameters(position, original, CompletionType.BASIC, offset, 1), result)
    return result.lookupStrings
  }
}
