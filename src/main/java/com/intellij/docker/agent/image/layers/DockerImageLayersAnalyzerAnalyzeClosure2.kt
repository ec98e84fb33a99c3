package com.intellij.docker.agent.image.layers

import com.intellij.docker.agent.image.layers.DockerImageLayersAnalyzer.Config
import com.intellij.docker.agent.image.layers.DockerImageLayersAnalyzer.FileInfo
import com.intellij.docker.agent.image.layers.DockerImageLayersAnalyzer.Manifest
import com.intellij.docker.agent.util.mapJsonTo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream
import org.apache.commons.compress.archivers.tar.TarFile
import java.nio.file.Files
import java.nio.file.Path

// Reads the saved image tar: its manifest, its config and the files of each layer, keyed by the layer's entry name.
internal class DockerImageLayersAnalyzerAnalyzeClosure2(
  private val isFileOpenable: (String) -> Boolean,
  private val tempFilesForPreviewRoot: Lazy<Path>,
) : suspend (TarFile) -> Triple<Manifest, Config, Map<String, List<FileInfo>>> {
  override suspend fun invoke(imageTar: TarFile): Triple<Manifest, Config, Map<String, List<FileInfo>>> {
    val manifest = imageTar.getFileContent("manifest.json").mapJsonTo<List<Manifest>>().first()
    val config = imageTar.getFileContent(manifest.Config).mapJsonTo<Config>()
    val layer2Files = manifest.Layers.associateWith { layerFiles(imageTar, it) }
    return Triple(manifest, config, layer2Files)
  }

  /**
   * Lists the entries of a layer tar. Regular files no bigger than [OPENABLE_FILE_LIMIT] whose name
   * is openable are copied to a temporary file for preview.
   */
  private suspend fun layerFiles(imageTar: TarFile, layer: String): List<FileInfo> = withContext(Dispatchers.IO) {
    val layerEntry = imageTar.entries.first { it.name == layer }
    TarArchiveInputStream(imageTar.getInputStream(layerEntry)).use { layerTar ->
      generateSequence { layerTar.nextEntry }.map { entry ->
        val fileName = entry.name.removeSuffix("/").substringAfterLast('/')
        val preview = if (entry.isFile && entry.size <= OPENABLE_FILE_LIMIT && isFileOpenable(fileName)) {
          Files.createTempFile(tempFilesForPreviewRoot.value, null, "-$fileName").also { Files.write(it, layerTar.readAllBytes()) }
        }
        else null
        val link = if (entry.isSymbolicLink || entry.isLink) entry.linkName else null
        FileInfo(layer, preview, entry.isDirectory, entry.name, entry.size, link)
      }.toList()
    }
  }
}
