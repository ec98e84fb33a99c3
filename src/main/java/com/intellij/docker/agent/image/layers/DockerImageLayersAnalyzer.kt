/*
 * Builds a per-layer view of a Docker image by joining the CLI history with the manifest and
 * config read from an exported image tar. analyze saves the image to a temporary tar through
 * withTemporaryImageTarFile, which hands the open TarFile to a closure that yields the manifest,
 * config and per-layer file lists. History entries are paired in order with config history:
 * non-empty ones line up with diff_ids and manifest layers, and empty ones become layers with no
 * content. Layer.filesTree turns a layer's flat file list into a tree of LayerFileNode.
 */
package com.intellij.docker.agent.image.layers

import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentImage
import com.intellij.docker.agent.cli.DockerCli
import com.intellij.docker.agent.shortedId
import com.intellij.docker.agent.util.nullize
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withContext
import org.apache.commons.compress.archivers.tar.TarFile
import org.apache.commons.io.FileUtils
import org.apache.commons.io.IOUtils
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.io.FileOutputStream
import java.nio.file.Files
import java.nio.file.Path
import java.util.Vector
import java.util.concurrent.CancellationException

class DockerImageLayersAnalyzer(private val agent: DockerAgent, private val image: DockerAgentImage) {

  data class Layer(val id: String,
                   val digest: String,
                   val createdAt: String,
                   val createdSince: String,
                   val command: String,
                   val size: String,
                   val comment: String,
                   val content: List<FileInfo>) {
    /**
     * A node's name is the last non-blank path segment, so "usr/bin/" gives chunks [usr, bin] and
     * name "bin". Only a single-segment path counts as top-level.
     */
    class LayerFileNode(val info: FileInfo) {
      private val myChildren: Vector<LayerFileNode> = Vector()
      private val myChunks: List<String> = info.path.split("/").filter { it.isNotBlank() }
      var parent: LayerFileNode? = null
        private set
      val name: String = myChunks.last()
      internal val isTopLevelNode: Boolean = myChunks.size == 1
      /**
       * Recomputed on every read. With children it is their recursive sum; otherwise it falls back
       * to info.size.
       */
      val size: Long
        get() = children.nullize()?.sumOf { it.size } ?: info.size
      val children: Set<LayerFileNode>
        get() = myChildren.toSet()

      /**
       * Detaching from the old parent first keeps a node in at most one child list.
       */
      private fun insert(node: LayerFileNode, index: Int) {
        node.parent?.remove(node)
        node.parent = this
        myChildren.insertElementAt(node, index)
      }

      internal fun add(node: LayerFileNode) {
        // Re-adding an existing child: with 3 children, insert removes it first, leaving 2, so
        // index size-1 = 2 is the end. Passing size (3) would be out of bounds after the removal.
        if (node.parent == this) insert(node, myChildren.size - 1)
        else insert(node, myChildren.size)
      }

      internal fun remove(node: LayerFileNode) {
        val indexOf = myChildren.indexOf(node)
        if (indexOf >= 0) {
          remove(indexOf)
        }
      }

      internal fun remove(index: Int) {
        val child = myChildren.elementAt(index)
        myChildren.removeElementAt(index)
        child.parent = null
      }
    }

    /**
     * Rebuilt on each access. The nodes map keeps exactly one node per path, so a parent seen
     * later as its own entry reuses the node already created for it.
     */
    val filesTree: Set<LayerFileNode>
      get() {
        val topLevelNodes = LinkedHashSet<LayerFileNode>()
        val path2Info = content.associateBy { it.path }
        val nodes = LinkedHashMap<String, LayerFileNode>()

        fun processFileInfo(nodes: MutableMap<String, LayerFileNode>, path2Info: Map<String, FileInfo>, topLevelNodes: MutableSet<LayerFileNode>, fileInfo: FileInfo) {
          val node = nodes.getOrPut(fileInfo.path) {
            LayerFileNode(fileInfo)
          }
          if (!node.isTopLevelNode) {
            // directory paths may end with a slash
            val parentPath = fileInfo.path.removeSuffix("/").removeSuffix(node.name)
            if (node.name != parentPath) { //there might be top-level directory containing slash in the name, ex: bin/
              val parentFileInfo = path2Info[parentPath]
              if (parentFileInfo != null) {
                nodes.getOrPut(parentPath) {
                  LayerFileNode(parentFileInfo)
                }.add(node)
              }
              else { //docker did not provide a line for the parent directory, let's synthesize it
                val parentNode = nodes.getOrPut(parentPath) {
                  // The synthesized parent is a directory of size 0 from the same tar, with no
                  // preview file or link.
                  LayerFileNode(FileInfo(fileInfo.parentTarFileName, null, true, parentPath, 0L, null))
                }
                parentNode.add(node)
                if (parentNode.isTopLevelNode) topLevelNodes.add(parentNode)
                else {
                  // Only synthesized parents recurse upward here. Parents that have their own
                  // entry are linked when the forEach reaches that entry.
                  processFileInfo(nodes, path2Info, topLevelNodes, parentNode.info)
                }
              }
            }
          }
          else topLevelNodes.add(node)
        }

        content.forEach { fileInfo ->
          processFileInfo(nodes, path2Info, topLevelNodes, fileInfo)
        }
        return topLevelNodes.toSet()
      }
  }

  data class FileInfo(val parentTarFileName: String,
                      val tempFileForPreviewPath: Path?,
                      val isDirectory: Boolean,
                      val path: String,
                      val size: Long,
                      val link: String?)

  internal data class Manifest(val Config: String, val RepoTags: List<String>?, val Layers: List<String>)
  internal data class Config(val history: List<ConfigHistory>, val rootfs: ConfigRootFs)
  internal data class ConfigHistory(val created: String?, val author: String?, val created_by: String?, val empty_layer: Boolean?)
  internal data class ConfigRootFs(val type: String, val diff_ids: List<String>)

  suspend fun analyze(isFileOpenable: (String) -> Boolean): List<Layer> {
    /**
     * Reversed so its order matches config.history, which the zip below pairs position by
     * position.
     */
    val history = agent.cliFacade.docker().history(image.imageId).reversed()
    /**
     * The temporary directory is created only if something asks for it and is deleted when the JVM
     * exits.
     */
    val tempFilesForPreviewRoot = lazy(LazyThreadSafetyMode.NONE) {
      val path = Files.createTempDirectory("docker_image_${image.shortedId}")
      FileUtils.forceDeleteOnExit(path.toFile())
      path
    }
    val (manifest, config, layer2Files) = agent.withTemporaryImageTarFile(image, DockerImageLayersAnalyzerAnalyzeClosure2(isFileOpenable, tempFilesForPreviewRoot))

    assert(history.size == config.history.size)
    /**
     * Key true means a non-empty layer. With 5 entries of which 2 are empty_layer, 3 remain to
     * match 3 diff_ids and 3 manifest layers.
     */
    val history2ConfigHistory = history.zip(config.history).groupBy { it.second.empty_layer != true }
    val notEmptyLayersHistory = history2ConfigHistory[true]?.map { it.first } ?: emptyList()
    val emptyLayers = history2ConfigHistory[false]?.map { it.first }?.mapToLayers() ?: emptyList()

    assert(notEmptyLayersHistory.size == config.rootfs.diff_ids.size)
    assert(notEmptyLayersHistory.size == layer2Files.size)
    /**
     * The id is the first segment of the manifest layer path, so "abc/layer.tar" gives "abc".
     */
    val layers = notEmptyLayersHistory.zip(config.rootfs.diff_ids).zip(manifest.Layers).map { (historyAndDiffId, fullLayerId) ->
      val (layerHistory, diffId) = historyAndDiffId
      Layer(
        id = fullLayerId.split("/").first(),
        digest = diffId,
        createdAt = layerHistory.createdAt ?: "",
        createdSince = layerHistory.createdSince ?: "",
        command = layerHistory.createdBy ?: "",
        size = layerHistory.size ?: "",
        comment = layerHistory.comment ?: "",
        content = layer2Files[fullLayerId]!!
      )
    }

    /**
     * Non-empty layers come first and empty ones after, so the result is not in history order.
     */
    return (layers + emptyLayers)
  }

  companion object {
    private val LOG: Logger = LoggerFactory.getLogger(DockerImageLayersAnalyzer::class.java)

    /**
     * Empty id and content. The digest drops the "<missing>" placeholder the CLI prints for IDs it
     * lacks.
     */
    private fun DockerCli.History.toLayer() = Layer("",
                                                    /*digest=*/ID?.replace("<missing>", "") ?: "",
                                                    createdAt ?: "",
                                                    createdSince ?: "",
                                                    createdBy ?: "",
                                                    size ?: "",
                                                    comment ?: "",
                                                    emptyList())

    fun Array<DockerCli.History>.mapToLayers() = map { it.toLayer() }
    fun Iterable<DockerCli.History>.mapToLayers() = map { it.toLayer() }
  }
}

/**
 * 20 * 1024 * 1024 = 20,971,520 bytes.
 */
internal const val OPENABLE_FILE_LIMIT = 20 * 1024 * 1024 // 20MB

/**
 * Streams the saved image into a temporary tar, runs block on it as a TarFile, and deletes the tar
 * afterward. The result of block is returned.
 */
suspend fun <T> DockerAgent.withTemporaryImageTarFile(image: DockerAgentImage, block: suspend (TarFile) -> T): T {
  val saveImageCmd = dockerClient.saveImageCmd(image.imageId)
  try {
    // runInterruptible lets a blocking exec be interrupted when the coroutine is cancelled, and
    // use closes the returned stream.
    return runInterruptible(Dispatchers.IO, saveImageCmd::exec).use { exec ->
      val temporaryImageTarFile = withContext(Dispatchers.IO) {
        Files.createTempFile(image.shortedId, ".image.tar")
      }
      try {
        withContext(Dispatchers.IO) {
          FileOutputStream(temporaryImageTarFile.toFile()).use {
            IOUtils.copyLarge(exec, it)
          }
        }
        TarFile(temporaryImageTarFile).use {
          block(it)
        }
      } finally {
        // NonCancellable lets the delete run even while the coroutine is being cancelled.
        withContext(Dispatchers.IO + NonCancellable) {
          Files.deleteIfExists(temporaryImageTarFile)
        }
      }
    }
  } catch (e: CancellationException) {
    // release the pending save command before propagating cancellation
    withContext(NonCancellable) { saveImageCmd.close() }
    throw e
  }
}

suspend fun TarFile.getFileContent(file: String): String {
  // first throws NoSuchElementException when no entry has that exact name, and check throws
  // IllegalStateException for a directory or other non-file entry.
  val entry = entries.first { it.name == file }
  check(entry.isFile)
  val content = withContext(Dispatchers.IO) { getInputStream(entry).readAllBytes() }
  // The bytes are decoded as UTF-8.
  return content.toString(Charsets.UTF_8)
}
