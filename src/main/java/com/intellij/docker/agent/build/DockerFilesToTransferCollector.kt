/*
 * Decides which files under a base directory go into a Docker build context by applying the
 * patterns in .dockerignore. The Dockerfile and the .dockerignore file are always included.
 * isIgnored records ignored and excluded directories as it runs, and later checks on their
 * descendants use those records. The checks therefore rely on the walk visiting parents before
 * children.
 */
package com.intellij.docker.agent.build

import java.io.File
import java.nio.charset.Charset
import java.nio.file.Files
import java.nio.file.LinkOption
import java.nio.file.Path
import java.nio.file.attribute.BasicFileAttributes
import java.util.LinkedHashSet
import java.util.stream.Stream
import org.apache.commons.io.FileUtils
import org.apache.commons.io.FilenameUtils

class DockerFilesToTransferCollector(
  private val baseDirectory: File,
  private val dockerFile: File,
) {
  private val dockerIgnoreFile: File = File(baseDirectory, ".dockerignore")
  private val ignoredDirectories: MutableSet<File> = LinkedHashSet()
  private val excludedDirectories: MutableSet<File> = LinkedHashSet()
  /**
   * Patterns are read once, on first use. Each line is trimmed, blank lines are skipped, and lines
   * that normalize to null are skipped. A repeated pattern is compiled only once.
   */
  private val matchers: Map<String, DockerIgnoreMatcher> by lazy {
    val result = LinkedHashMap<String, DockerIgnoreMatcher>()
    if (dockerIgnoreFile.exists()) {
      val dockerIgnoreFileContent = FileUtils.readLines(dockerIgnoreFile, Charset.defaultCharset())
      for (nextLine in dockerIgnoreFileContent) {
        val pattern = nextLine?.trim { it <= ' ' }?.takeIf { it.isNotBlank() }
                        ?.let { FilenameUtils.normalize(it) }
                      ?: continue
        result.computeIfAbsent(pattern) { DockerIgnoreMatcher.compile(it) }
      }
    }
    result
  }

  /**
   * This yields ancestors up to but not including baseDirectory. For a file outside the base it
   * walks all the way to the root.
   */
  private fun getParents(file: File) = sequence {
    var next: File? = file.parentFile
    while (next != null && next != baseDirectory) {
      yield(next)
      next = next.parentFile
    }
  }

  private fun isIgnored(file: File): Boolean {
    val relativePath = file.relativeTo(baseDirectory).path
    // The base directory itself is never ignored.
    if (relativePath == "") return false

    // A file inside a directory matched by an exclusion pattern is never ignored.
    if (getParents(file).any { it in excludedDirectories }) return false

    // Every pattern is tested. Any EXCLUDED result wins over MATCHED regardless of pattern order,
    // so a path that one pattern matches and another excludes is kept.
    val results = matchers.values.map { it.match(relativePath) }.toSet()
    val isMatched = DockerIgnoreMatcher.MatchResult.MATCHED in results
    val isExcluded = DockerIgnoreMatcher.MatchResult.EXCLUDED in results

    if (isExcluded && file.isDirectory) {
      excludedDirectories.add(file)
    }

    // File is not excluded directly, but one of its parents is ignored
    if (!isExcluded) {
      val isChildOfExcludedFolder = getParents(file).any { it in ignoredDirectories }
      // Anything under a recorded ignored directory is dropped unless a pattern excludes it
      // directly.
      if (isChildOfExcludedFolder) return true
    }

    val shouldIgnore = isMatched && !isExcluded

    if (shouldIgnore && file.isDirectory) {
      ignoredDirectories += file
    }
    return shouldIgnore
  }

  fun collectFiles(): Set<File> {
    return buildSet {
      collectFilesInFolder(baseDirectory, this)
      add(dockerFile)
      if (dockerIgnoreFile.exists()) {
        add(dockerIgnoreFile)
      }
    }
  }

  private fun collectFilesInFolder(rootFolder: File, result: MutableSet<File>) {
    // A path that is not a directory, or cannot be listed, contributes nothing.
    if (rootFolder.listFiles() == null) return

    // With no exclusion patterns, the walk can skip whole ignored subtrees. Otherwise every path
    // must be visited, because an excluded file may sit inside an ignored directory.
    val fastMatching = matchers.values.none { it.isExclusion }

    if (fastMatching) {
      collectFilesRec(rootFolder, result)
    }
    else {
      Files.walk(rootFolder.toPath())
        .filterOther()
        .forEach { path ->
          val file = path.toFile()
          if (!isIgnored(file)) {
            if (file.isFile) {
              // Ancestors of a kept file are added even if they were ignored, so its directories
              // are also in the set.
              getParents(file).forEach { result.add(it) }
            }
            result.add(file)
          }
        }
    }
  }

  private fun collectFilesRec(file: File, result: MutableSet<File>) {
    val path: Path = file.toPath()
    // Sockets, devices and pipes are skipped. An ignored directory is not descended into.
    if (path.isOther() || isIgnored(file)) return
    result.add(file)
    if (file.isDirectory) {
      file.listFiles()?.forEach { collectFilesRec(it, result) }
    }
  }
}

private fun Path.isOther(): Boolean {
  // NOFOLLOW_LINKS makes a symbolic link report its own type, which is not "other", so links are
  // kept.
  return Files.readAttributes(this, BasicFileAttributes::class.java, LinkOption.NOFOLLOW_LINKS).isOther
}

private fun Stream<Path>.filterOther(): Stream<Path> = filter { path: Path -> !path.isOther() }
