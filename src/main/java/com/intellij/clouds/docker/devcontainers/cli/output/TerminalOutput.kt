package com.intellij.clouds.docker.devcontainers.cli.output

import java.io.IOException
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Passes the text read from this stream to [handler], chunk by chunk as it arrives, until the
 * stream ends or is closed.
 */
suspend fun InputStream.consume(handler: (String) -> Unit): Unit = withContext(Dispatchers.IO) {
  val buffer = CharArray(8192)
  try {
    reader(Charsets.UTF_8).use { reader ->
      while (true) {
        val count = reader.read(buffer)
        if (count < 0) break
        if (count > 0) handler(String(buffer, 0, count))
      }
    }
  }
  catch (_: IOException) {
  }
}
