/*
 * Packs a build context directory into a tar archive while drawing a progress line on a terminal
 * sink. The file list is computed lazily, once per instance, after checking that the directory can
 * be listed. buildContextFolderArchive then adds every collected file to a new randomly named
 * ContextFolderArchive, redrawing the progress line in place as it goes.
 */
package com.intellij.docker.agent.build

import com.github.dockerjava.api.exception.DockerClientException
import com.intellij.docker.agent.i18n.DockerAgentBundle
import com.intellij.docker.agent.progress.DockerProgressDetailsFormat
import com.intellij.docker.agent.progress.TtySink
import java.io.File
import java.io.IOException
import java.util.UUID

class Dockerfile(val dockerFile: File, val baseDirectory: File) {
  private val filesToTransfer by lazy {
    // listFiles gives null when the directory cannot be read, which fails fast before any
    // collection starts.
    baseDirectory.listFiles() ?: throw DockerClientException("Failed to read build context directory: ${baseDirectory.absolutePath}")
    DockerFilesToTransferCollector(baseDirectory, dockerFile).collectFiles()
  }

  @Throws(IOException::class)
  fun buildContextFolderArchive(tty: TtySink): ContextFolderArchive {
    val ttyFormat = DockerProgressDetailsFormat("files")
    val total = filesToTransfer.size
    tty.ttyPrintln(DockerAgentBundle.message("Dockerfile.preparing.build.context.archive"))
    tty.ttyPrintln(ttyFormat.toTtyString(0, total))

    val archiveNameWithOutExtension = UUID.randomUUID().toString()
    val archive = ContextFolderArchive(baseDirectory, archiveNameWithOutExtension)
    archive.createArchiveWith { tar ->
      val batch = (total / 10).coerceAtLeast(1).coerceAtMost(25)

      filesToTransfer.forEachIndexed { idx, file ->
        if (idx % batch == 0) {
          // Moves up over the previously printed progress line and clears it, so each update
          // overwrites that line instead of adding a new one.
          tty.ttyCursorUp(1)
          tty.ttyClearLine()
          tty.ttyPrintln(ttyFormat.toTtyString(idx, total))
        }
        archive.addFileToTar(tar, file)
      }
    }

    // The loop's last redraw can lag behind the end, so a final total/total line replaces it.
    tty.ttyCursorUp(1)
    tty.ttyClearLine()
    tty.ttyPrintln(ttyFormat.toTtyString(total, total))
    tty.ttyPrintln(DockerAgentBundle.message("Dockerfile.done"))
    tty.ttyPrintln("")
    return archive
  }
}
