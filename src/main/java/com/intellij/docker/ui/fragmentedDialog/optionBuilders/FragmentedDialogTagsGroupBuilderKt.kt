/*
 * Uppercases only a leading lowercase character, using title case in the default locale.
 */
@file:JvmName("FragmentedDialogTagsGroupBuilderKt")

package com.intellij.docker.ui.fragmentedDialog.optionBuilders

import java.util.Locale

internal fun capitalize(s: String): String {
  // An empty string comes back unchanged.
  return if (s.isNotEmpty()) {
    StringBuilder().also {
      it.append(if (s[0].isLowerCase()) s[0].titlecase(Locale.getDefault()) else s[0].toString())
      it.append(s.substring(1))
    }.toString()
  } else s
}
