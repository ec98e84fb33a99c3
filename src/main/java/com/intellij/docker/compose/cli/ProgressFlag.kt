package com.intellij.docker.compose.cli

/**
 * Values of the `--progress` option of `docker compose build`; the constant name is passed
 * verbatim.
 */
@Suppress("EnumEntryName")
enum class ProgressFlag {
  auto, tty, plain, quiet
}
