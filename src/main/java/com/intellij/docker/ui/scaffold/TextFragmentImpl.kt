/*
 * Coloured text component used as a scaffold text fragment, with a visibility predicate that stays
 * null until set.
 */
package com.intellij.docker.ui.scaffold

import com.intellij.docker.agent.util.initOnceOrNull
import com.intellij.ui.SimpleColoredComponent

internal class TextFragmentImpl : SimpleColoredComponent(), Scaffold.SimpleSegment.TextFragment {
  override var isVisiblePredicate: (() -> Boolean)? by initOnceOrNull()
}
