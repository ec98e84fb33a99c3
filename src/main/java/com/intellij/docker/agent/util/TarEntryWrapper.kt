package com.intellij.docker.agent.util

import org.apache.commons.compress.archivers.tar.TarArchiveEntry
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream

/**
 * Pairs a tar entry with the TarArchiveInputStream it belongs to, so a flow collector
 * can read the entry content from the stream.
 *
 * @param stream the stream that the passed tar entry belongs to. It can be used
 * to read the current tar entry.
 * @param entry the current stream tar entry (used to get tar metadata such as file permissions)
 */
public data class TarEntryWrapper(val stream: TarArchiveInputStream, val entry: TarArchiveEntry)
