/*
 * Two values that, unlike Pair, can be reassigned after creation.
 */
package com.intellij.docker.utils

data class MutablePair<A, B>(var first: A, var second: B)
