/*
 * Runs the colima executable through CliExecutor as a ColimaCli.
 */
package com.intellij.docker.cli

import com.intellij.docker.agent.cli.ColimaCli

@Suppress("LoggingSimilarMessage")
class ColimaCliExecutor : CliExecutor("colima"), ColimaCli
