// Stand-in for the IDE platform's VirtualFile.writeBytes: replaces a file's content.
package com.intellij.openapi.vfs

fun VirtualFile.writeBytes(content: ByteArray) {
  setBinaryContent(content)
}
