/*
 * Parses Docker Compose configurations through the compose CLI and caches each result as a
 * Deferred in the cloud configuration's user-data cache, keyed by executable path, compose files
 * and env file. The blocking getConfigFor and the suspending retrieveComposeConfiguration both
 * build a tool-based parser and a key, then hand them to computeComposeConfiguration and await the
 * promise it returns. That method reads the files' modification stamps, creates the shared map
 * under a mutex, and then either reuses or replaces the cached entry. The service-name lookups
 * reduce the awaited configuration to its service names.
 */
package com.intellij.docker.compose.configuration.beans.parse

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerMainCoroutineScopeHolder
import com.intellij.docker.agent.cli.Cli
import com.intellij.docker.agent.compose.beans.DockerComposeConfiguration
import com.intellij.docker.agent.compose.parser.DockerComposeConfigurationParser
import com.intellij.docker.agent.compose.parser.PureDockerComposeConfigurationParser
import com.intellij.docker.agent.compose.parser.ToolBasedDockerComposeConfigurationParser
import com.intellij.docker.agent.util.getServiceNames
import com.intellij.docker.i18n.DockerBundle
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.readAction
import com.intellij.openapi.application.readAndWriteAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.progress.runBlockingMaybeCancellable
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.platform.ide.progress.ModalTaskOwner
import com.intellij.platform.ide.progress.runWithModalProgressBlocking
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.jetbrains.annotations.ApiStatus

/**
 * Map kept per DockerCloudConfiguration in its cache; computeComposeConfiguration creates it on
 * first use, and every key for that configuration shares it.
 */
private val COMPOSE_CONFIGURATION_CACHE_KEY =
  Key.create<Map<DockerComposeConfigurationKey, ComposeConfigurationCacheValue>>("docker.compose.config.cache")

internal fun createToolBasedParser(cli: Cli) = ToolBasedDockerComposeConfigurationParser(cli)

// Expired when the number of files changed or any cached stamp is older than the actual one
private fun modificationStampsExpired(cachedStamps: LongArray, actualStamps: LongArray) =
  cachedStamps.size != actualStamps.size || cachedStamps.indices.any { cachedStamps[it] < actualStamps[it] }

/**
 * Lets blocking code run a suspend action to completion. On the event dispatch thread it shows a
 * modal progress with the given title; on other threads it blocks the current thread and can be
 * cancelled.
 */
private fun <T> runBlockingMaybeWithModalProgress(title: String, action: suspend CoroutineScope.() -> T): T {
  return if (ApplicationManager.getApplication().isDispatchThread) {
    runWithModalProgressBlocking(ModalTaskOwner.guess(), title, action = action)
  }
  else {
    runBlockingMaybeCancellable(action)
  }
}

/**
 * The private constructor leaves instance as the only way to obtain this service. Parsed results
 * are not held here but in each DockerCloudConfiguration that is passed in.
 */
@Service
class DockerComposeFileConfigurationProvider private constructor() {
  @ApiStatus.Obsolete
  @JvmOverloads
  @Throws(IOException::class)
  fun getConfigFor(config: DockerCloudConfiguration, files: List<String>, envFilePath: String? = null): DockerComposeConfiguration {
    // Empty input is rejected before any work, because both the stamps and the cache key are built
    // from these paths.
    require(files.isNotEmpty()) { "files is empty" }

    // Documents are saved here only when the caller already holds write access; this method does
    // no saving for other callers.
    if (ApplicationManager.getApplication().isWriteAccessAllowed) {
      DockerComposeConfigurationParserUtil.saveDockerComposeFiles(files, ModalityState.any())
    }

    // The closure creates the CLI, parser and key and awaits computeComposeConfiguration, so this
    // blocking path shares cache entries with retrieveComposeConfiguration.
    @Suppress("UNCHECKED_CAST")
    return runBlockingMaybeWithModalProgress(DockerBundle.message("ToolBasedDockerComposeConfigurationParser.progress.title"),
                                             DockerComposeFileConfigurationProviderGetConfigForClosure(config,
                                                                                                      files,
                                                                                                      envFilePath))
  }

  @ApiStatus.Obsolete
  fun getServices(config: DockerCloudConfiguration, files: List<String>): Set<String> {
    return try {
      getConfigFor(config, files).getServiceNames()
    }
    catch (e: IOException) {
      // An IOException from the tool-based path, including one held in a cached promise, falls
      // back to parsing each file on its own. The LinkedHashSet merges names across files,
      // dropping duplicates and keeping the order in which they are first seen.
      logger.warn("Fallback to the simple docker-compose parser", e)
      val simpleParser = PureDockerComposeConfigurationParser()
      files.map { simpleParser.parseBean(it) }.flatMapTo(LinkedHashSet()) { it.getServiceNames() }
    }
  }

  @Throws(IOException::class)
  suspend fun retrieveComposeConfiguration(config: DockerCloudConfiguration,
                                           files: List<String>,
                                           envFilePath: String? = null): DockerComposeConfiguration {
    require(files.isNotEmpty()) { "files is empty" }

    val documentManager = FileDocumentManager.getInstance()
    // Unsaved documents are found under a read lock. A write action is entered only when something
    // needs saving; otherwise value(Unit) finishes without taking the write lock. After this, the
    // CLI parses the files as they are on disk.
    readAndWriteAction {
      val unsavedDocuments = DockerComposeConfigurationParserUtil.getUnsavedDocuments(documentManager, files)
      if (logger.isDebugEnabled) {
        logger.debug("Unsaved documents related to Docker Compose configuration found: $unsavedDocuments")
      }
      if (unsavedDocuments.isEmpty()) {
        value(Unit)
      }
      else writeAction {
        if (logger.isDebugEnabled) {
          logger.debug("Saving documents related to Docker Compose configuration: $unsavedDocuments")
        }
        DockerComposeConfigurationParserUtil.saveDocuments(documentManager, unsavedDocuments)
      }
    }

    val cli = config.createDockerComposeCli()
    val parser = createToolBasedParser(cli)

    // The key includes the executable path, so the same files parsed by a different compose
    // executable get a separate entry. File order also matters, because list equality depends on
    // order.
    val key = DockerComposeConfigurationKey(cli.exePath, files, envFilePath)
    // Awaiting rethrows the parse failure, so an IOException from the parser reaches the caller.
    return computeComposeConfiguration(config, key, parser).promise.await()
  }

  @Throws(IOException::class)
  suspend fun retrieveServiceNames(config: DockerCloudConfiguration, files: List<String>): Set<String> {
    return retrieveComposeConfiguration(config, files).getServiceNames()
  }

  companion object {
    private val logger = Logger.getInstance(DockerComposeFileConfigurationProvider::class.java)

    /**
     * Guards only the lazy creation of the cache map; updates to entries rely on the map's own
     * compute.
     */
    private val mutex: Mutex = Mutex()

    @JvmStatic
    val instance: DockerComposeFileConfigurationProvider
      get() {
        return service<DockerComposeFileConfigurationProvider>()
      }

    /**
     * Stamps come back in key order, with the env file, if there is one, in the last slot. For
     * example, two compose files plus an env file give an array of size 3, and the env stamp sits
     * at index 2. A missing file's Long.MAX_VALUE stamp exceeds any real cached stamp, so that
     * entry expires. An entry cached while the file was already missing has MAX_VALUE on both
     * sides and is reused.
     */
    private fun getModificationStamps(localFileSystem: LocalFileSystem, composeFiles: List<String>, envFile: String?): LongArray {
      val filesCount = if (envFile == null) composeFiles.size else composeFiles.size + 1
      val actualStamps = LongArray(filesCount)
      for ((i, file) in composeFiles.withIndex()) {
        val virtualFile = localFileSystem.findFileByPath(file)
        if (logger.isDebugEnabled) {
          logger.debug("Getting modification stamp of $virtualFile (class ${virtualFile?.javaClass?.name})")
        }
        // a file that can't be found gets Long.MAX_VALUE as its stamp
        actualStamps[i] = virtualFile?.modificationStamp ?: Long.MAX_VALUE
      }
      if (envFile != null) {
        val virtualFile = localFileSystem.findFileByPath(envFile)
        actualStamps[filesCount - 1] = virtualFile?.modificationStamp ?: Long.MAX_VALUE
      }
      return actualStamps
    }

    internal suspend fun computeComposeConfiguration(config: DockerCloudConfiguration,
                                             key: DockerComposeConfigurationKey,
                                             parser: DockerComposeConfigurationParser): ComposeConfigurationCacheValue {
      val (_, composeFiles, envFile) = key
      check(composeFiles.isNotEmpty())

      val localFileSystem = LocalFileSystem.getInstance()
      // The stamps are taken under a read action before the cache is touched, so compute compares
      // against a snapshot from this call.
      val actualStamps: LongArray = readAction { getModificationStamps(localFileSystem, composeFiles = composeFiles, envFile = envFile) }
      if (logger.isDebugEnabled) {
        logger.debug("Present stamps for ${composeFiles.joinToString(", ")} are ${actualStamps.joinToString(", ")}")
      }

      // putUserDataIfAbsent returns whichever map won the race, so every caller ends up with the
      // same ConcurrentHashMap.
      val cache = mutex.withLock {
        @Suppress("UNCHECKED_CAST")
        config.cache.getUserData(COMPOSE_CONFIGURATION_CACHE_KEY)
        ?:
        config.cache.putUserDataIfAbsent(COMPOSE_CONFIGURATION_CACHE_KEY, ConcurrentHashMap())
      } as MutableMap<DockerComposeConfigurationKey, ComposeConfigurationCacheValue>

      // compute runs atomically per key, so concurrent callers for one key receive one Deferred.
      // An entry is replaced when it is missing, when the file count changes or any stamp grows
      // (cached [5, 7] against actual [5, 9] expires), or when its promise failed with a
      // non-IOException such as cancellation. A finished result or a cached IOException is
      // returned unchanged. The lambda never yields null, which the !! depends on.
      return cache.compute(key) { _, it: ComposeConfigurationCacheValue? ->
        if (
          it == null ||
          modificationStampsExpired(it.modificationStamp, actualStamps) ||
          // a promise that is still running throws here and is kept
          runCatching { it.promise.getCompletionExceptionOrNull() }.getOrNull().let { exception ->
            exception != null && exception !is IOException
          }
        ) {
          logger.debug("Generating a new value")
          // The new entry stores this call's stamps together with a Deferred that runs the parser
          // on the key's compose files and env file.
          ComposeConfigurationCacheValue(
            modificationStamp = actualStamps,
            promise = DockerMainCoroutineScopeHolder.getInstance().runAsync(
              block = DockerComposeFileConfigurationProviderCompanionComputeComposeConfigurationClosure3x1(parser, key)),
          )
        }
        else {
          it
        }
      }!!
    }
  }
}
