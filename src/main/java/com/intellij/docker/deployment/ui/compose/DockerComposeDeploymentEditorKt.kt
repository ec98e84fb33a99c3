/*
 * Formats one string as "a", several as [ "a", "b" ], empty as [  ].
 */
package com.intellij.docker.deployment.ui.compose

internal fun List<String>.myJoinToString(): String = if (size == 1) "\"${first()}\""
else joinToString(prefix = "[ ", postfix = " ]") { "\"$it\"" }
