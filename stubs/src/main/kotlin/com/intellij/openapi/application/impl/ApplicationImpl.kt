// Stand-in for the IDE platform's application: service container, root message bus and extension area; Swing-thread helpers over SwingUtilities.
package com.intellij.openapi.application.impl

import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.components.impl.ComponentManagerBase
import com.intellij.openapi.extensions.ExtensionsArea
import com.intellij.openapi.extensions.impl.ExtensionsAreaImpl
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.atomic.AtomicInteger
import javax.swing.SwingUtilities

open class ApplicationImpl : ComponentManagerBase(null, null), Application {
  private val area = ExtensionsAreaImpl()

  override fun getExtensionArea(): ExtensionsArea = area

  override fun invokeLater(runnable: Runnable) = SwingUtilities.invokeLater(runnable)

  override fun invokeLater(runnable: Runnable, state: ModalityState) = SwingUtilities.invokeLater(runnable)

  override fun invokeAndWait(runnable: Runnable) {
    if (SwingUtilities.isEventDispatchThread()) runnable.run() else SwingUtilities.invokeAndWait(runnable)
  }

  override fun invokeAndWait(runnable: Runnable, modalityState: ModalityState) = invokeAndWait(runnable)

  override fun executeOnPooledThread(action: Runnable): Future<*> = pool.submit(action)

  override fun <T : Any?> executeOnPooledThread(action: Callable<T>): Future<T> = pool.submit(action)

  override fun isDispatchThread(): Boolean = SwingUtilities.isEventDispatchThread()

  override fun isUnitTestMode(): Boolean = false

  override fun isHeadlessEnvironment(): Boolean = java.awt.GraphicsEnvironment.isHeadless()

  override fun isInternal(): Boolean = false

  /**
   * Read and write access are always allowed here, unlike the platform, where reads need the event
   * dispatch thread or a read action and writes need a write action.
   */
  override fun isReadAccessAllowed(): Boolean = true

  override fun isWriteAccessAllowed(): Boolean = true

  /**
   * This is empty here, whereas the platform's version fails when called off the event dispatch
   * thread.
   */
  override fun assertIsDispatchThread() {}

  override fun getDefaultModalityState(): ModalityState = ModalityState.nonModal()

  companion object {
    private val counter = AtomicInteger()

    /** The pooled threads that executeOnPooledThread and the stand-in's executors run on. */
    @JvmStatic
    val pool: ExecutorService = Executors.newCachedThreadPool { runnable ->
      Thread(runnable, "ApplicationImpl pooled thread ${counter.incrementAndGet()}").apply { isDaemon = true }
    }
  }
}
