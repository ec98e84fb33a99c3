// Stand-in for the IDE platform's VirtualFilePointerListener: told when pointed-to files appear or go away.
package com.intellij.openapi.vfs.pointers;

import org.jetbrains.annotations.NotNull;

public interface VirtualFilePointerListener {
  default void beforeValidityChanged(VirtualFilePointer @NotNull [] pointers) {
  }

  default void validityChanged(VirtualFilePointer @NotNull [] pointers) {
  }
}
