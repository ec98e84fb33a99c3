package com.intellij.docker.composeFile

import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.readAction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jetbrains.yaml.psi.YAMLFile

/**
 * Goes through all open editors and, for each one showing a Docker Compose YAML file,
 * runs the marker refresh on the EDT.
 */
internal class ComposeFileRunLineMarkerProviderRefresherClosure1x2(
  private val refresher: ComposeFileRunLineMarkerProvider.Refresher,
) : suspend (Unit) -> Unit {
  override suspend fun invoke(unit: Unit) {
    for (fileEditor in refresher.myFileEditorManager.allEditors) {
      if (fileEditor.file != null) {
        // PSI lookup needs a read lock; the file is re-read with !! because the property can
        // change between the null check and this call.
        val file = readAction {
          refresher.myPsiManager.findFile(fileEditor.file!!)
        }
        if (file is YAMLFile) {
          val isCompose = readAction {
            isDockerComposeYamlFile(file)
          }
          if (isCompose) {
            // Only the refresh itself runs on the EDT; both PSI reads above stay off it.
            withContext(Dispatchers.EDT, ComposeFileRunLineMarkerProviderRefresherClosure1x2x1x2(refresher, file))
          }
        }
      }
    }
  }
}
