// Stand-in for the IDE platform's InlayHintsProvider: gives a collector of inlays for a file.
package com.intellij.codeInsight.hints

import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile

interface InlayHintsProvider<T : Any> {
  val key: SettingsKey<T>
  val name: String
  val previewText: String?
  val description: String?
    get() = null

  fun getCollectorFor(file: PsiFile, editor: Editor, settings: T, sink: InlayHintsSink): InlayHintsCollector?

  fun createSettings(): T

  fun createConfigurable(settings: T): ImmediateConfigurable
}
