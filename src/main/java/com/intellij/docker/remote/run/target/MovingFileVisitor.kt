/*
 * A file-tree visitor that moves everything under sourceDir to the same relative place under
 * targetDir. It first tries to move each directory whole. If the destination directory already has
 * contents, it creates or keeps that directory and descends, so that files are moved one by one
 * and replace what is there. Wrong-kind entries in the way, such as a file where a directory goes,
 * are deleted first. Failures are logged, and the walk goes on. Emptied source directories are
 * left in place.
 */
package com.intellij.docker.remote.run.target

import com.intellij.openapi.diagnostic.Logger
import com.intellij.util.io.createDirectories
import com.intellij.util.io.delete

import java.io.IOException
import java.nio.file.DirectoryNotEmptyException
import java.nio.file.FileSystemLoopException
import java.nio.file.FileVisitResult
import java.nio.file.FileVisitor
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.ProviderMismatchException
import java.nio.file.StandardCopyOption
import java.nio.file.attribute.BasicFileAttributes

class MovingFileVisitor(private val sourceDir: Path, private val targetDir: Path) : FileVisitor<Path> {
  companion object {
    val LOG = Logger.getInstance(MovingFileVisitor::class.java)
  }

  @Throws(IOException::class)
  override fun preVisitDirectory(dir: Path,
                                 attrs: BasicFileAttributes): FileVisitResult {
    val path = sourceDir.relativize(dir)
    val newDir = resolve(path)
    // A file standing where the directory must go is removed. An existing directory is kept so the
    // move can merge into it.
    if (Files.exists(newDir)) {
      if (!Files.isDirectory(newDir)) {
        newDir.delete()
      }
    }
    try {
      Files.move(dir, newDir, StandardCopyOption.REPLACE_EXISTING)
      // The whole subtree moved with the directory, so its children must not be visited.
      return FileVisitResult.SKIP_SUBTREE
    }
    catch (e: DirectoryNotEmptyException) {
      if (!Files.exists(newDir)) {
        newDir.createDirectories()
      }
      // The destination is a non-empty directory, so the walk descends and each child is moved or
      // merged on its own.
      return FileVisitResult.CONTINUE
    }
    catch (e: IOException) {
      LOG.error("Failed to move $dir to $newDir", e)
      return FileVisitResult.SKIP_SUBTREE
    }
  }

  @Throws(IOException::class)
  override fun visitFile(file: Path, attrs: BasicFileAttributes): FileVisitResult {
    val path = sourceDir.relativize(file)
    val newFile = resolve(path)
    // A directory occupying the file's destination is deleted so that the move can replace it.
    if (Files.isDirectory(newFile)) {
      newFile.delete()
    }
    Files.move(file, newFile, StandardCopyOption.REPLACE_EXISTING)
    return FileVisitResult.CONTINUE
  }

  @Throws(IOException::class)
  override fun visitFileFailed(file: Path, exc: IOException): FileVisitResult {
    if (exc is FileSystemLoopException) {
      LOG.error("Cycle detected: $file", exc)
    }
    else {
      LOG.error("Unable to copy: $file: $exc", exc)
    }
    // The walk continues after any unreadable entry instead of aborting the whole move.
    return FileVisitResult.CONTINUE
  }

  @Throws(IOException::class)
  override fun postVisitDirectory(dir: Path,
                                  exc: IOException?): FileVisitResult {
    return FileVisitResult.CONTINUE
  }

  private fun resolve(relativePath: Path): Path {
    if (relativePath.isAbsolute) {
      throw IllegalStateException("The path is absolute: $relativePath") // should not happen
    }
    // paths from another file system provider are resolved name by name
    return try {
      targetDir.resolve(relativePath)
    }
    catch (pme: ProviderMismatchException) {
      var resolved = targetDir
      val nameCount = relativePath.nameCount
      for (i in 0 until nameCount) {
        resolved = resolved.resolve(relativePath.getName(i).toString())
      }
      resolved
    }
  }
}
