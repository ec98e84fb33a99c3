/*
 * Reads a tar stream entry by entry and emits each entry paired with the shared archive stream.
 * The input is buffered first unless it is already a BufferedInputStream.
 */
package com.intellij.docker.agent.util

import java.io.BufferedInputStream
import java.io.InputStream

import kotlinx.coroutines.flow.FlowCollector

import org.apache.commons.compress.archivers.tar.TarArchiveEntry
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream

internal class TarCompressionUtilTarEntriesClosure(private val input: InputStream) : suspend (FlowCollector<TarEntryWrapper>) -> Unit {
  override suspend fun invoke(collector: FlowCollector<TarEntryWrapper>) {
    val inputStream = if (input is BufferedInputStream) input else input.buffered()
    val tarInputStream = TarArchiveInputStream(inputStream)
    var nextEntry: TarArchiveEntry? = tarInputStream.nextEntry
    while (nextEntry != null) {
      // The collector must read this entry's content before emit returns, because the next
      // nextEntry call moves the stream past it.
      collector.emit(TarEntryWrapper(tarInputStream, nextEntry))
      nextEntry = tarInputStream.nextEntry
    }
  }
}
