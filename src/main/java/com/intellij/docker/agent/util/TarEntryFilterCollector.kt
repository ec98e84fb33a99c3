package com.intellij.docker.agent.util

import kotlinx.coroutines.flow.FlowCollector

// Passes on only entries that are neither symbolic nor hard links
public class TarEntryFilterCollector(private val downstream: FlowCollector<TarEntryWrapper>) : FlowCollector<TarEntryWrapper> {
  override suspend fun emit(value: TarEntryWrapper) {
    // isLink covers hard links, which isSymbolicLink does not, so both checks are needed.
    if (!value.entry.isSymbolicLink && !value.entry.isLink) {
      downstream.emit(value)
    }
  }
}
