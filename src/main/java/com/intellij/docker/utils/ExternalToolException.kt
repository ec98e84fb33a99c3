/*
 * Unchecked exception with an optional localizable message and cause; JvmOverloads also exposes
 * shorter constructors to Java callers.
 */
package com.intellij.docker.utils

import org.jetbrains.annotations.Nls

class ExternalToolException @JvmOverloads constructor(
  @Nls
  message: String? = null,
  cause: Throwable? = null,
) : RuntimeException(message, cause)
