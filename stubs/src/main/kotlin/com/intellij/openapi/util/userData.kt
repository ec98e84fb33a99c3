// Stand-in for the IDE platform's user-data helpers: getOrCreateUserData stores a computed value once.
package com.intellij.openapi.util

fun <T : Any> UserDataHolderEx.getOrCreateUserData(key: Key<T>, producer: () -> T): T =
  getUserData(key) ?: putUserDataIfAbsent(key, producer())
