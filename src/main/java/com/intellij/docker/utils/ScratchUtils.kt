/*
 * Returns the scratch file at path under the Docker root type, creating it when missing; a new
 * file always gets content, while an existing one is overwritten only when
 * writeNewContentIfFileExist is true.
 */
package com.intellij.docker.utils

import com.intellij.docker.DockerRootType
import com.intellij.ide.scratch.ScratchFileService
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.writeBytes
import com.intellij.util.concurrency.annotations.RequiresWriteLock

@RequiresWriteLock
fun getOrCreateScratchFile(path: String, content: ByteArray, writeNewContentIfFileExist: Boolean = false): VirtualFile {
  val scratchService: ScratchFileService = ScratchFileService.getInstance()
  val dockerRootType: DockerRootType = DockerRootType.getInstance()
  // Looking up with existing_only first lets an existing file be returned unchanged by default.
  val file: VirtualFile? = scratchService.findFile(dockerRootType, path, ScratchFileService.Option.existing_only)
  if (file != null) {
    if (writeNewContentIfFileExist) {
      file.writeBytes(content)
    }
    return file
  }
  val newFile: VirtualFile = scratchService.findFile(dockerRootType, path, ScratchFileService.Option.create_if_missing)
  newFile.writeBytes(content)
  return newFile
}
