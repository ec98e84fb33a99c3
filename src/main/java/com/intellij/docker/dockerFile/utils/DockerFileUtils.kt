package com.intellij.docker.dockerFile.utils

import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.docker.dockerFile.DockerLanguage
import com.intellij.docker.dockerFile.DockerPsiFile
import com.intellij.docker.dockerFile.parser.psi.DockerFileFromCommand
import com.intellij.docker.dockerFile.parser.psi.DockerFileNameChain
import com.intellij.lang.injection.InjectedLanguageManager
import com.intellij.patterns.PlatformPatterns.psiElement
import com.intellij.patterns.PsiElementPattern
import com.intellij.psi.PsiElement
import org.jetbrains.annotations.Nls

/**
 * The id of the shell language that RUN commands may be injected with.
 */
private const val SHELL_LANGUAGE_ID = "Shell Script"

fun ProblemsHolder.addProblem(element: PsiElement,
                              @Nls message: String,
                              highlightType: ProblemHighlightType = ProblemHighlightType.GENERIC_ERROR_OR_WARNING,
                              vararg fixes: LocalQuickFix,
                              onTheFly: Boolean = isOnTheFly) {
  registerProblem(manager.createProblemDescriptor(element, message, arrayOf(*fixes), highlightType, onTheFly, false))
}

/**
 * Whether [element] belongs to shell code, as injected into a RUN command.
 */
fun isShellElement(element: PsiElement): Boolean = element.containingFile?.language?.id == SHELL_LANGUAGE_ID

/**
 * The element of the host file that [element], injected code, is injected into.
 */
fun findInjectionHost(element: PsiElement): PsiElement? =
  InjectedLanguageManager.getInstance(element.project).getInjectionHost(element)

fun isInjectedToDockerFile(element: PsiElement): Boolean = findInjectionHost(element)?.containingFile is DockerPsiFile

/**
 * The Dockerfile this element is in.
 */
fun PsiElement.findRoot(): DockerPsiFile? = containingFile as? DockerPsiFile

fun isDockerFilePsiElementPattern(): PsiElementPattern.Capture<PsiElement> = psiElement().withLanguage(DockerLanguage)

/**
 * A word of the image name of a FROM command.
 */
fun isDockerImagePsiElementPattern(): PsiElementPattern.Capture<PsiElement> =
  isDockerFilePsiElementPattern()
    .withParent(DockerFileNameChain::class.java)
    .withSuperParent(2, DockerFileFromCommand::class.java)
