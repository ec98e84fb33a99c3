package com.intellij.docker.agent.devcontainers.buildStrategy

import com.intellij.docker.agent.util.TarEntryWrapper

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Passes on only those [TarEntryWrapper]s from upstream whose entry name does not start with .git */
class BuildDevcontainerFromRemoteDataWithSourcesFromGitCopyFileLambdaInlinedFilterClosure7x1(private val upstream: Flow<TarEntryWrapper>) : Flow<TarEntryWrapper> {
  override suspend fun collect(collector: FlowCollector<TarEntryWrapper>) {
    upstream.collect { value ->
      val (_, entry) = value
      // Both the plain and the "./"-prefixed spellings are checked, since archive entry names may
      // carry either form; any name beginning with .git (such as .gitignore or .github) is also
      // dropped.
      if (listOf("./.git", ".git").none { entry.name.startsWith(it) }) {
        collector.emit(value)
      }
    }
  }
}
