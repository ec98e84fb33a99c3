/*
 * Runs a suspend computation and turns its outcome into a DockerResult. A normal return becomes
 * Success and thrown exceptions become Failure, except JVM Errors and cancellations, which are
 * rethrown so coroutine cancellation still propagates.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.exception.DockerException
import com.github.dockerjava.api.exception.NotFoundException
import com.intellij.docker.agent.ApiTaskException
import com.intellij.docker.agent.util.dockerUserFriendlyMessage
import java.io.IOException
import java.util.concurrent.CancellationException

/**
 * New suspend API tasks should use this class to execute tasks.
 */
class ApiTask<T>(
  private val task: Computation<T>,
) {

  suspend fun perform(): DockerResult<T> =
    try {
      DockerResult.Success(task.run())
    }
    catch (e: Error) {
      // DO NOT SWALLOW these exceptions
      throw e
    }
    catch (e: NotFoundException) {
      DockerResult.Failure(e)
    }
    catch (e: DockerException) {
      // NotFoundException is a DockerException subclass, so it is caught first and passes through
      // unchanged. Other Docker errors are rewrapped with a user-friendly message but keep their
      // HTTP status.
      val friendlyException = DockerException(e.dockerUserFriendlyMessage(), e.httpStatus)
      DockerResult.Failure(friendlyException)
    }
    catch (e: CancellationException) {
      // DO NOT SWALLOW these exceptions
      throw e
    }
    catch (e: Throwable) {
      DockerResult.Failure(e)
    }

  @FunctionalInterface
  fun interface Computation<T> {
    @Throws(IOException::class, ApiTaskException::class, InterruptedException::class)
    suspend fun run(): T
  }

}
