package com.intellij.docker.agent

/**
 * A checked failure of an agent task; its message is meant for the user.
 */
class ApiTaskException : Exception {
  constructor(message: String?) : super(message)

  constructor(cause: Throwable) : super(cause.message, cause)

  constructor(message: String?, cause: Throwable?) : super(message, cause)

  companion object {
    /**
     * Rethrows a runtime failure as an ApiTaskException, so callers handle it as a task failure.
     */
    @JvmStatic
    @Throws(ApiTaskException::class)
    fun rethrowSoftened(e: RuntimeException): Nothing = throw ApiTaskException(e)
  }
}
