package com.intellij.docker.agent.util

import com.github.dockerjava.api.exception.DockerException
import com.intellij.docker.agent.i18n.DockerAgentBundle
import java.util.regex.Pattern
import org.jetbrains.annotations.Nls

/**
 * Matches a message that contains a JSON object of the form {"message":"..."} anywhere, across
 * line breaks, and captures its text as the group named body.
 */
private val SERVER_RUNTIME_EXCEPTION_MESSAGE_PATTERN = Pattern.compile("""(?s).*\{"message":"(?<body>.*)"}.*""")

/**
 * Extracts a Docker-specific error message from a [Throwable]. The returned value is either the concrete error (e.g. `no such image` or
 * `no such container`) or `null` if the Docker error message can not be extracted.
 *
 * To get the best error message to display to the user, consider calling the extension function [dockerUserFriendlyMessage].
 *
 * @see dockerUserFriendlyMessage
 */
@Nls
fun Throwable.extractDockerErrorMessage(): String? {
  // Copied to a local so the null and blank check and the match see the same value.
  val m = message
  return when {
    m.isNullOrBlank() -> null
    else -> {
      // The pattern must match the whole message, so a message without the {"message":...} object
      // yields null rather than a partial match.
      val matcher = SERVER_RUNTIME_EXCEPTION_MESSAGE_PATTERN.matcher(m)
      if (matcher.matches()) matcher.group("body") else null
    }
  }
}

/**
 * Extracts a user-friendly error message from a [Throwable].
 *
 * If possible it returns a concrete Docker error message, e.g. `no such image`. Otherwise it returns the [Throwable]'s own
 * error message; if there is none and the [Throwable] is a [DockerException], it builds a message from its HTTP status code, and
 * only if all previous attempts fail, it returns the [Throwable]'s class name.
 *
 * @see extractDockerErrorMessage
 */
@Nls
fun Throwable.dockerUserFriendlyMessage(): @Nls String {
  // If possible, get the Docker error message
  //   -> If none could be extracted
  //      Get the throwable's own message
  //         -> If it is null
  //            If the throwable is a DockerException, get message from httpStatus
  //              -> If no message could be extracted
  //                 Get the throwable's class name

  return extractDockerErrorMessage() ?: message ?: (this as? DockerException)?.let {
    // Only reached when the throwable has no message of its own; the status code is put into a
    // localized text.
    DockerAgentBundle.message("UserFriendlyMessage.error.code", it.httpStatus)
  } ?: javaClass.name
}
