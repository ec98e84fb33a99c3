package com.intellij.docker.agent.pipe

import com.intellij.docker.agent.terminal.pipe.DockerBasePipe
import java.time.ZonedDateTime

/**
 * A pipe of a container's log lines.
 */
interface DockerLogPipe : DockerBasePipe {
  fun subscribe(consumer: (String) -> Unit)

  /**
   * Timestamp of the last log message known before this pipe, if any.
   */
  fun getLastMessageTimestamp(): ZonedDateTime?
}
