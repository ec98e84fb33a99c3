/*
 * Adapts two callbacks into a VirtualFilePointerListener: beforeValidityChanged feeds beforeChange
 * and validityChanged feeds afterChange, each receiving only the first pointer of the batch, or
 * null when the array is empty.
 */
package com.intellij.docker.utils

import com.intellij.openapi.vfs.pointers.VirtualFilePointer
import com.intellij.openapi.vfs.pointers.VirtualFilePointerListener

class InternalUtilsToVirtualFilePointerClosure3x1x1 internal constructor(
  private val afterChange: (VirtualFilePointer?) -> Unit,
  private val beforeChange: (VirtualFilePointer?) -> Unit,
) : VirtualFilePointerListener {

  override fun validityChanged(pointers: Array<out VirtualFilePointer>) {
    afterChange(pointers.firstOrNull())
  }

  override fun beforeValidityChanged(pointers: Array<out VirtualFilePointer>) {
    beforeChange(pointers.firstOrNull())
  }
}
