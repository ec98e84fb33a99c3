// Stand-in for the IDE platform's service container: services are created on first use (constructor given the owner and/or a CoroutineScope) and kept until the owner is disposed.
package com.intellij.openapi.components.impl

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.extensions.ExtensionsArea
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.util.messages.MessageBus
import com.intellij.util.messages.impl.MessageBusImpl
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import java.lang.reflect.Constructor
import java.lang.reflect.Modifier
import java.util.concurrent.ConcurrentHashMap

abstract class ComponentManagerBase(parentBus: MessageBusImpl?, parentScope: CoroutineScope?) : UserDataHolderBase(), ComponentManager {
  private val services = ConcurrentHashMap<Class<*>, Any>()
  private val implementations = ConcurrentHashMap<Class<*>, Class<*>>()
  private val creationLock = Any()
  private val bus = MessageBusImpl(parentBus)
  @Volatile
  private var disposed = false

  val coroutineScope: CoroutineScope = CoroutineScope(
    SupervisorJob(parentScope?.coroutineContext?.get(kotlinx.coroutines.Job)) + Dispatchers.Default + CoroutineName(javaClass.simpleName)
  )

  init {
    Disposer.register(this, Disposable { bus.dispose() })
  }

  /** Lets the host name the class that implements a service interface (as the descriptor does). */
  fun registerService(serviceInterface: Class<*>, implementation: Class<*>) {
    implementations[serviceInterface] = implementation
  }

  @Suppress("UNCHECKED_CAST")
  override fun <T : Any?> getService(serviceClass: Class<T>): T? {
    services[serviceClass]?.let { return it as T }
    if (disposed) return null
    synchronized(creationLock) {
      services[serviceClass]?.let { return it as T }
      // Any concrete class is created here even if it was never registered, unlike the platform,
      // which gives null for a class that is neither declared as a service nor marked as a light
      // service.
      val implementation = implementations[serviceClass] ?: serviceClass
      if (implementation.isInterface || Modifier.isAbstract(implementation.modifiers)) return null
      val instance = instantiate(implementation) ?: return null
      services[serviceClass] = instance
      if (instance is Disposable) Disposer.register(this, instance)
      return instance as T
    }
  }

  @Suppress("UNCHECKED_CAST")
  override fun <T : Any?> getServiceIfCreated(serviceClass: Class<T>): T? = services[serviceClass] as T?

  private fun instantiate(implementation: Class<*>): Any? {
    val constructors = implementation.declaredConstructors.sortedByDescending { it.parameterCount }
    for (constructor in constructors) {
      val args = arguments(constructor, implementation) ?: continue
      constructor.isAccessible = true
      return try {
        constructor.newInstance(*args)
      }
      catch (e: java.lang.reflect.InvocationTargetException) {
        throw e.targetException
      }
    }
    return null
  }

  private fun arguments(constructor: Constructor<*>, implementation: Class<*>): Array<Any?>? =
    constructor.parameterTypes.map { type ->
      when {
        type.isInstance(this) -> this
        type == CoroutineScope::class.java -> serviceScope(implementation)
        else -> return null
      }
    }.toTypedArray()

  private fun serviceScope(implementation: Class<*>): CoroutineScope =
    CoroutineScope(coroutineScope.coroutineContext + SupervisorJob(coroutineScope.coroutineContext[kotlinx.coroutines.Job]) +
                   CoroutineName(implementation.name))

  override fun getMessageBus(): MessageBus = bus

  internal val messageBusImpl: MessageBusImpl get() = bus

  override fun isDisposed(): Boolean = disposed

  abstract override fun getExtensionArea(): ExtensionsArea

  override fun dispose() {
    disposed = true
    coroutineScope.cancel()
    services.clear()
  }
}
