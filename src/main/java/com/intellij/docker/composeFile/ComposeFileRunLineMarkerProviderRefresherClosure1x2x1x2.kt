/*
 * Coroutine body that restarts the daemon code analyzer for one file, so its markers are
 * recomputed.
 */
package com.intellij.docker.composeFile

import com.intellij.psi.PsiFile
import kotlinx.coroutines.CoroutineScope

internal class ComposeFileRunLineMarkerProviderRefresherClosure1x2x1x2(
  private val refresher: ComposeFileRunLineMarkerProvider.Refresher,
  private val file: PsiFile
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    refresher.myDaemonCodeAnalyzer.restart(file)
  }
}
