package com.intellij.docker.agent.util

import com.github.dockerjava.api.DockerClient
import com.github.dockerjava.api.model.Frame
import com.intellij.docker.agent.progress.AgentResultCallbackTemplate
import java.nio.charset.StandardCharsets
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

fun DockerClient.lastMessageTimestamp(containerId: String): ZonedDateTime? {
  class LastTimestampCallback : AgentResultCallbackTemplate.Adapter<Frame?>() {
    private val log = StringBuffer()

    override fun onNext(frame: Frame?) {
      log.append(frame?.let { String(it.payload, StandardCharsets.UTF_8) })
    }

    /**
     * last throws when every line is blank; the runCatching below turns that into a null result.
     */
    fun timestamp(): ZonedDateTime? = log.split("\n").last { it.isNotBlank() }.toDockerMessage()?.timestamp
  }

  val callback = LastTimestampCallback()
  // Any exception from the command, the callback or parsing makes the function return null.
  return runCatching {
    logContainerCmd(containerId)
      .withStdErr(true)
      .withStdOut(true)
      .withTimestamps(true)
      .withTail(1)
      .exec(callback).awaitStarted(100, TimeUnit.MILLISECONDS)
    callback.awaitCompletion(100, TimeUnit.MILLISECONDS)
    callback.timestamp()
  }.getOrNull()
}

/**
 * Accepts an optional '[' then a run of characters that are neither whitespace nor ']', an
 * optional ']' and one space, so "[ts] hi  " gives timestamp "ts" and entry "hi".
 */
private const val timestampPattern = "^\\[?(?<timestamp>[^\\s\\]]*)]? "
/**
 * The lazy entry group followed by \s*$ strips trailing whitespace from the message.
 */
private const val messagePattern = "(?<entry>.*?)\\s*$"


/**
 * The pattern is compiled on every call; DOTALL lets the entry span several lines.
 */
fun String.toDockerMessage(): DockerLogMessage? = Pattern.compile("$timestampPattern$messagePattern", Pattern.DOTALL)
  .matcher(this)
  .takeIf { it.find() }
  ?.let {
    // A timestamp that ZonedDateTime cannot parse yields null rather than an exception.
    runCatching {
      DockerLogMessage(
        ZonedDateTime.parse(it.group("timestamp")).truncatedTo(ChronoUnit.NANOS),
        it.group("entry")
      )
    }.getOrNull()
  }
