package com.intellij.docker.cli

import com.intellij.openapi.diagnostic.Logger

/**
 * Created lazily on first use and shared by this file.
 */
private val logger by lazy { Logger.getInstance(CliExecutor::class.java) }
