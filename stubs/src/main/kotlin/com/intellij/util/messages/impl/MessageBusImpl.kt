// Stand-in for the IDE platform's message bus: delivers a topic's calls, on the calling thread, to the handlers subscribed on this bus and (by the topic's direction) its child or parent buses.
package com.intellij.util.messages.impl

import com.intellij.openapi.Disposable
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.Disposer
import com.intellij.util.messages.MessageBus
import com.intellij.util.messages.MessageBusConnection
import com.intellij.util.messages.Topic
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import java.lang.reflect.InvocationHandler
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

open class MessageBusImpl(private val parent: MessageBusImpl?) : MessageBus {
  private val connections = CopyOnWriteArrayList<ConnectionImpl>()
  private val children = CopyOnWriteArrayList<MessageBusImpl>()
  private val publishers = ConcurrentHashMap<Topic<*>, Any>()
  @Volatile
  private var disposed = false

  init {
    parent?.children?.add(this)
  }

  /**
   * Connecting to a disposed bus still gives a working connection here, while the platform's bus
   * throws because it is already disposed.
   */
  override fun connect(): MessageBusConnection = ConnectionImpl().also { connections.add(it) }

  override fun connect(parentDisposable: Disposable): MessageBusConnection {
    val connection = ConnectionImpl()
    connections.add(connection)
    Disposer.register(parentDisposable, connection)
    return connection
  }

  override fun connect(coroutineScope: CoroutineScope): MessageBusConnection {
    val connection = ConnectionImpl()
    connections.add(connection)
    coroutineScope.coroutineContext[Job]?.invokeOnCompletion { connection.disconnect() }
    return connection
  }

  @Suppress("UNCHECKED_CAST")
  override fun <L : Any> syncPublisher(topic: Topic<L>): L =
    publishers.computeIfAbsent(topic) {
      Proxy.newProxyInstance(topic.listenerClass.classLoader, arrayOf(topic.listenerClass), PublisherHandler(topic))
    } as L

  override fun isDisposed(): Boolean = disposed

  override fun dispose() {
    disposed = true
    connections.clear()
    parent?.children?.remove(this)
  }

  private fun targets(topic: Topic<*>): List<MessageBusImpl> {
    val result = ArrayList<MessageBusImpl>()
    result.add(this)
    when (topic.broadcastDirection) {
      Topic.BroadcastDirection.TO_CHILDREN -> {
        var i = 0
        while (i < result.size) {
          result.addAll(result[i].children)
          i++
        }
      }
      Topic.BroadcastDirection.TO_DIRECT_CHILDREN -> result.addAll(children)
      Topic.BroadcastDirection.TO_PARENT -> {
        var p = parent
        while (p != null) {
          result.add(p)
          p = p.parent
        }
      }
      Topic.BroadcastDirection.NONE -> {}
    }
    return result
  }

  private inner class PublisherHandler(private val topic: Topic<*>) : InvocationHandler {
    override fun invoke(proxy: Any, method: Method, args: Array<out Any?>?): Any? {
      if (method.declaringClass == Any::class.java) {
        return when (method.name) {
          "equals" -> proxy === args?.get(0)
          "hashCode" -> System.identityHashCode(proxy)
          else -> "publisher of $topic"
        }
      }
      for (bus in targets(topic)) {
        if (bus.disposed) continue
        for (connection in bus.connections) {
          for (handler in connection.handlersOf(topic)) {
            try {
              method.isAccessible = true
              method.invoke(handler, *(args ?: emptyArray()))
            }
            catch (e: InvocationTargetException) {
              val cause = e.targetException
              if (cause is kotlinx.coroutines.CancellationException) throw cause
              LOG.error("Error delivering ${method.name} of $topic", cause)
            }
          }
        }
      }
      return defaultValue(method.returnType)
    }
  }

  private fun defaultValue(type: Class<*>): Any? = when (type) {
    java.lang.Boolean.TYPE -> false
    java.lang.Integer.TYPE -> 0
    java.lang.Long.TYPE -> 0L
    java.lang.Short.TYPE -> 0.toShort()
    java.lang.Byte.TYPE -> 0.toByte()
    java.lang.Character.TYPE -> 0.toChar()
    java.lang.Float.TYPE -> 0f
    java.lang.Double.TYPE -> 0.0
    else -> null
  }

  private inner class ConnectionImpl : MessageBusConnection {
    private val subscriptions = CopyOnWriteArrayList<Pair<Topic<*>, Any>>()

    override fun <L : Any> subscribe(topic: Topic<L>, handler: L) {
      subscriptions.add(topic to handler)
    }

    fun handlersOf(topic: Topic<*>): List<Any> = subscriptions.filter { it.first === topic }.map { it.second }

    override fun disconnect() {
      subscriptions.clear()
      connections.remove(this)
    }

    override fun dispose() = disconnect()
  }

  private companion object {
    val LOG = Logger.getInstance(MessageBusImpl::class.java)
  }
}
