/*
 * Carries a console-mode flag plus initial column and row counts.
 */
package com.intellij.docker.agent.util

class DockerComposeLocalPtyOptions(val consoleMode: Boolean, val initialColumns: Int, val initialRows: Int)
