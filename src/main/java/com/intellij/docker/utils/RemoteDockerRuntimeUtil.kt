package com.intellij.docker.utils

import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.util.TarCompressionUtil
import com.intellij.docker.remoteRunRuntime.WrappedConflictException
import com.intellij.docker.remoteRunRuntime.WrappedInternalServerErrorException
import com.intellij.docker.remoteRunRuntime.WrappedNotFoundException
import com.intellij.docker.remoteRunRuntime.WrappedNotModifiedException
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.progress.runBlockingMaybeCancellable
import com.intellij.openapi.util.SystemInfo
import com.intellij.openapi.util.ThrowableComputable
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.text.StringUtil
import com.intellij.remoteServer.util.ServerRuntimeException
import com.intellij.util.Function
import com.intellij.util.PathUtil
import com.intellij.util.ThrowableConsumer
import org.apache.commons.compress.archivers.tar.TarArchiveEntry
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.CancellationException
import java.util.concurrent.CompletableFuture
import java.util.function.Predicate

object RemoteDockerRuntimeUtil {
  private val LOG: Logger = logger<RemoteDockerRuntimeUtil>()

  /** @param machineName the node of the application
   * @param remoteToLocalPathName the mapping between the application file paths and
   * the file path on the same host, where the application is started.
   *
   * @param remotePathFilter filter to indicate which files must be created with content
   * (the others are created empty)
   */
  @JvmStatic
  @Throws(IOException::class, ServerRuntimeException::class)
  fun download(
    application: DockerAgentContainer,
    resourcePath: String,
    targetFile: File,
    remoteToLocalPathName: Map<String, String>?,
    machineName: String?,
    remotePathFilter: Predicate<String>?,
  ) {
    // A path missing from the map maps to null, and a null path is not downloaded.
    download(application, resourcePath, targetFile, remoteToLocalPathName?.let { map -> Function<String, String> { remotePath: String -> map[remotePath] } }, machineName, remotePathFilter)
  }

  /** @param machineName the node of the application
   * @param remoteToLocalMapping the mapping function returning the path to be used by the local application
   * to refer to the same entity referred by the argument path (if not null) or returning
   * null if the given entity remote path should not be downloaded
   *
   * @param remotePathFilter filter to indicate which files must be created with content
   * (the others are created empty)
   */
  @JvmStatic
  @Throws(IOException::class, ServerRuntimeException::class)
  fun download(
    application: DockerAgentContainer,
    resourcePath: String,
    targetFile: File,
    remoteToLocalMapping: Function<String, String>?,
    machineName: String?,
    remotePathFilter: Predicate<String>?,
  ) {
    download(application, resourcePath, machineName) { tarFile ->
      extractTar(tarFile, resourcePath, targetFile, remoteToLocalMapping, remotePathFilter)
    }
  }

  /**
   * @param machineName the node of the application
   * @param extractor function that will extract the tar archive (downloaded from the container) to the target directory on the local machine
   */
  @JvmStatic
  @Throws(IOException::class, ServerRuntimeException::class)
  fun download(application: DockerAgentContainer, resourcePath: String, machineName: String?, extractor: ThrowableConsumer<in File, out IOException>) {
    // The prefix comes from the container id's hash, so the temporary name never carries the raw
    // id. The file is always deleted in the finally block, even if the download or the extractor
    // fails.
    val tarFile: File = FileUtil.createTempFile(application.containerId.hashCode().toString(), ".download.tar")
    try {
      // The output stream is closed before the extractor runs, so the extractor reads a fully
      // flushed archive.
      FileOutputStream(tarFile).use { tarOutputStream ->
        LOG.debug("Downloading '", resourcePath, "' resource from Docker container '", application.containerId,
                  "' created at Docker machine ", "'", machineName, "' to '", tarFile.absolutePath, "'")
        executeAgentTask(application.copyArchiveFromContainer(resourcePath)).use { requestInputStream ->
          val size: Long = org.apache.commons.io.IOUtils.copyLarge(requestInputStream, tarOutputStream)
          LOG.debug("Downloaded ", size, " bytes from container '", application.containerId, "' to '", tarFile.absolutePath, "'")
        }
      }
      extractor.consume(tarFile)
    }
    finally {
      // A failed delete is only logged, so a leftover temporary file never hides the real
      // exception from the try block.
      if (!tarFile.delete()) {
        LOG.debug("Failed to delete temporary tar file '", tarFile.path, "'")
      }
    }
  }

  @JvmStatic
  @Throws(ServerRuntimeException::class)
  fun <T> executeAgentTask(future: CompletableFuture<T>): T {
    return executeAgentTask {
      try {
        runBlockingMaybeCancellable { future.awaitOnIO() }
      }
      catch (e: Exception) {
        // Cancellation passes through as it is, so callers still see it as cancellation and not as
        // a server failure.
        when (e) {
          is ServerRuntimeException, is CancellationException -> throw e
          else -> throw ServerRuntimeException(e)
        }
      }
    }
  }

  @JvmStatic
  @Throws(ServerRuntimeException::class)
  fun <T> executeAgentTask(computable: ThrowableComputable<T, out ServerRuntimeException>): T {
    try {
      return computable.compute()
    }
    catch (e: ServerRuntimeException) {
      // Known failures are told apart only by the exception's simple name inside the message. The
      // checks run in order and the first match wins; anything unmatched is rethrown unchanged.
      val message = e.message ?: ""
      if (message.contains("NotFoundException")) {
        throw WrappedNotFoundException(message)
      }
      else if (message.contains("InternalServerErrorException")) {
        throw WrappedInternalServerErrorException(message)
      }
      else if (message.contains("NotModifiedException")) {
        throw WrappedNotModifiedException(message)
      }
      else if (message.contains("ConflictException")) {
        throw WrappedConflictException(message)
      }
      throw e
    }
  }

  @JvmStatic
  @Throws(IOException::class)
  fun extractTar(
    tarFile: File,
    resourcePath: String,
    targetFile: File,
    remoteToLocalMapping: Function<String, String>?,
    remotePathFilter: Predicate<String>?,
  ) {
    LOG.debug("Extracting '", tarFile.absoluteFile, "' to '", targetFile.path, "'")
    // The stream opened here is closed by the tar stream's use block in the overload this calls.
    extractTar(BufferedInputStream(FileInputStream(tarFile)), resourcePath, targetFile, remoteToLocalMapping, remotePathFilter)
  }

  /** Extract the given tar stream into the given path mapping. */
  @JvmStatic
  @Throws(IOException::class)
  fun extractTar(
    inputStream: InputStream,
    resourcePath: String,
    targetFile: File,
    remoteToLocalPathName: Map<String, String>?,
    remotePathFilter: Predicate<String>?,
  ) {
    extractTar(inputStream, resourcePath, targetFile, remoteToLocalPathName?.let { map -> Function<String, String> { remotePath: String -> map[remotePath] } }, remotePathFilter)
  }

  /** Extract the given tar stream into the given path mapping. Entries will be skipped if
   * the mapping returns null value. Otherwise, input stream will be copied to an output matching
   * the given path.
   */
  @JvmStatic
  @Throws(IOException::class)
  private fun extractTar(
    inputStream: InputStream,
    resourcePath: String,
    targetFile: File,
    remoteToLocalMapping: Function<String, String>?,
    remotePathFilter: Predicate<String>?,
  ) {
    // Only regular files and directories are extracted. Links and other entry types, and entries
    // with an empty name, are ignored.
    TarArchiveInputStream(TarCompressionUtil.decompressStream(inputStream)).use { tarInputStream ->
      var tarEntry: TarArchiveEntry?
      while ((tarInputStream.getNextTarEntry().also { tarEntry = it }) != null) {
        val tarEntryNotNull = tarEntry!!
        if (tarEntryNotNull.isFile() || tarEntryNotNull.isDirectory()) {
          if (StringUtil.isNotEmpty(tarEntryNotNull.getName())) {
            val remoteParentPathName: String = PathUtil.getParentPath(resourcePath)
            // Entry names are relative to the parent of resourcePath, since the archive's top
            // entry is the resource itself. For example, resourcePath "/app/lib" with entry
            // "lib/a.jar" gives "/app/lib/a.jar".
            val remotePathName: String = FileUtil.toCanonicalPath(listOf(remoteParentPathName, tarEntryNotNull.getName()).joinToString("/"), '/')
            // A stubbed file is still created, but empty. Files the filter rejects keep their
            // place in the tree without any content.
            val isStubbed = remotePathFilter != null && !remotePathFilter.test(remotePathName)
            if (remoteToLocalMapping == null) {
              // With no mapping, the archive's top-level name is swapped for the target's own name
              // and the result is placed beside the target, so the resource can be renamed on
              // download.
              val localPathName = replacePathPrefix(tarEntryNotNull.getName(), targetFile.getName())
              copyTarEntry(tarInputStream, tarEntryNotNull, targetFile.parentFile, localPathName, isStubbed)
            }
            else {
              // The mapped local path is resolved under targetFile itself, while the unmapped path
              // is resolved under its parent.
              val localPathName: String? = remoteToLocalMapping.`fun`(remotePathName)
              if (localPathName != null) {
                copyTarEntry(tarInputStream, tarEntryNotNull, targetFile, localPathName, isStubbed)
              }
              else {
                LOG.debug("Remote file '$remotePathName' skipped")
              }
            }
          }
        }
      }
    }
  }

  /**
   * Swaps everything before the first slash for newPrefix. For example, ("lib/a.jar", "out") gives
   * "out/a.jar", and a path with no slash, ("lib", "out"), gives just "out".
   */
  @JvmStatic
  fun replacePathPrefix(path: String, newPrefix: String): String {
    val indexOfFirstSlash = path.indexOf('/').let {
      if (it == -1) {
        path.length // no first slash. Cut the whole path
      }
      else {
        it
      }
    }

    return newPrefix + path.substring(indexOfFirstSlash) // replace prefix of the path
  }

  @Throws(IOException::class)
  private fun copyTarEntry(
    tarInputStream: TarArchiveInputStream,
    tarEntry: TarArchiveEntry,
    targetDir: File,
    localPathName: String,
    isStubbed: Boolean,
  ) {
    // On Windows a backslash in the mapped path acts as a separator and can create nested
    // directories.
    if (SystemInfo.isWindows && localPathName.contains("\\")) {
      LOG.info("Extraction path '$localPathName' contains backslashes, which will be treated as path separators")
    }
    val targetFile = File(targetDir, localPathName)
    // Resolves both paths canonically first, so an entry name holding ".." or reaching a symlink
    // cannot write outside targetDir; any such entry is skipped, not extracted.
    if (!isInsideDirectory(targetDir, targetFile)) {
      LOG.warn("Extraction path '$localPathName' points outside of '$targetDir', it will be skipped")
      return
    }
    if (tarEntry.isFile) {
      // The entry's bytes are left unread when it is skipped; the archive stream moves on to the
      // next entry anyway.
      if (!FileUtil.createParentDirs(targetFile)) {
        LOG.warn("Failed to create parent directories for file '$targetFile' it will be skipped")
        return
      }
      // An existing file is not truncated here, so any earlier content stays in place.
      if (isStubbed) {
        // create an empty stub file
        FileUtil.createIfDoesntExist(targetFile)
      }
      else {
        // Copies only the current entry, because the tar stream stops at the end of that entry.
        FileOutputStream(targetFile).use { entryOutputStream -> org.apache.commons.io.IOUtils.copyLarge(tarInputStream, entryOutputStream) }
      }
    }
    else if (tarEntry.isDirectory) {
      FileUtil.createDirectory(targetFile)
    }
    else {
      LOG.warn("Failed to copy entry of unknown type '$targetFile', it will be skipped")
    }
  }

  @Throws(IOException::class)
  private fun isInsideDirectory(baseDir: File, file: File): Boolean {
    return file.canonicalFile.toPath().startsWith(baseDir.canonicalFile.toPath())
  }
}
