package com.intellij.docker.view.details

import com.intellij.docker.runtimes.DockerRuntime
import java.util.function.Supplier

/**
 * The log of a runtime being built or deployed; the building side attaches its pipe.
 */
internal class DockerBuildLogTab(tabManager: DockerTabManager, runtime: DockerRuntime, title: Supplier<String>)
  : DockerLoggingHandlerTab.Piped<DockerRuntime>(tabManager, runtime, title, false)
