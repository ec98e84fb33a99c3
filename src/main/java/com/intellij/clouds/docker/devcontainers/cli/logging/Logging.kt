package com.intellij.clouds.docker.devcontainers.cli.logging

import java.io.PrintWriter
import java.io.StringWriter
import java.util.concurrent.ConcurrentHashMap
import org.slf4j.ILoggerFactory
import org.slf4j.IMarkerFactory
import org.slf4j.Logger
import org.slf4j.Marker
import org.slf4j.event.Level
import org.slf4j.helpers.BasicMarkerFactory
import org.slf4j.helpers.LegacyAbstractLogger
import org.slf4j.helpers.MessageFormatter
import org.slf4j.helpers.NOPMDCAdapter
import org.slf4j.spi.MDCAdapter
import org.slf4j.spi.SLF4JServiceProvider

/**
 * Routes all SLF4J logging of the process to [loggerFactory]. It must run before the first logger
 * is created: SLF4J picks its provider once, on first use.
 */
fun initializeLogging(loggerFactory: ILoggerFactory) {
  CliLoggingServiceProvider.factory = loggerFactory
  System.setProperty("slf4j.provider", CliLoggingServiceProvider::class.java.name)
  // SLF4J would otherwise report on stderr that it loads the provider named above.
  System.setProperty("slf4j.internal.verbosity", "WARN")
}

/**
 * Loggers that turn every message at [minLevel] or above into a [LogRecord] for [sink].
 */
class LogRecordLoggerFactory(private val minLevel: Level, private val sink: (LogRecord) -> Unit) : ILoggerFactory {
  private val loggers = ConcurrentHashMap<String, Logger>()

  override fun getLogger(name: String): Logger = loggers.computeIfAbsent(name) { RecordLogger(it) }

  private inner class RecordLogger(private val loggerName: String) : LegacyAbstractLogger() {
    override fun getName(): String = loggerName

    private fun enabled(level: Level) = level.toInt() >= minLevel.toInt()

    override fun isTraceEnabled(): Boolean = enabled(Level.TRACE)
    override fun isDebugEnabled(): Boolean = enabled(Level.DEBUG)
    override fun isInfoEnabled(): Boolean = enabled(Level.INFO)
    override fun isWarnEnabled(): Boolean = enabled(Level.WARN)
    override fun isErrorEnabled(): Boolean = enabled(Level.ERROR)

    override fun getFullyQualifiedCallerName(): String? = null

    override fun handleNormalizedLoggingCall(level: Level, marker: Marker?, messagePattern: String?, arguments: Array<out Any?>?, throwable: Throwable?) {
      val message = MessageFormatter.basicArrayFormat(messagePattern, arguments) ?: ""
      val stackTrace = throwable?.let { StringWriter().also { writer -> it.printStackTrace(PrintWriter(writer)) }.toString() }
      sink(LogRecord(level.name, loggerName, message, stackTrace))
    }
  }
}

/**
 * The SLF4J provider named by [initializeLogging]; SLF4J creates it by its class name.
 */
class CliLoggingServiceProvider : SLF4JServiceProvider {
  private val markerFactory = BasicMarkerFactory()
  private val mdcAdapter = NOPMDCAdapter()

  override fun getLoggerFactory(): ILoggerFactory = factory
  override fun getMarkerFactory(): IMarkerFactory = markerFactory
  override fun getMDCAdapter(): MDCAdapter = mdcAdapter
  override fun getRequestedApiVersion(): String = "2.0.99"
  override fun initialize() {}

  internal companion object {
    @Volatile
    var factory: ILoggerFactory = LogRecordLoggerFactory(Level.WARN) { System.err.println("${it.level} ${it.loggerName}: ${it.message}") }
  }
}
