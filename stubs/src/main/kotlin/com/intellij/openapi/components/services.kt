// Stand-in for the IDE platform's Kotlin service accessors: service<T>(), serviceOrNull<T>(), serviceAsync<T>() on the application or a project.
package com.intellij.openapi.components

import com.intellij.openapi.application.ApplicationManager

inline fun <reified T : Any> service(): T = ApplicationManager.getApplication().service<T>()

inline fun <reified T : Any> serviceOrNull(): T? = ApplicationManager.getApplication().getService(T::class.java)

inline fun <reified T : Any> serviceIfCreated(): T? = ApplicationManager.getApplication().getServiceIfCreated(T::class.java)

inline fun <reified T : Any> ComponentManager.service(): T =
  getService(T::class.java) ?: throw IllegalStateException("Cannot find service ${T::class.java.name}")

inline fun <reified T : Any> ComponentManager.serviceOrNull(): T? = getService(T::class.java)

inline fun <reified T : Any> ComponentManager.serviceIfCreated(): T? = getServiceIfCreated(T::class.java)

/**
 * This looks the service up synchronously, unlike the platform, where this call can suspend while
 * the service is being created.
 */
suspend inline fun <reified T : Any> serviceAsync(): T = ApplicationManager.getApplication().service<T>()

suspend inline fun <reified T : Any> ComponentManager.serviceAsync(): T = service<T>()
