// Stand-in for the IDE platform's VirtualDirectoryImpl: the base of directories of a virtual file system.
package com.intellij.openapi.vfs.newvfs.impl;

import com.intellij.openapi.vfs.VirtualFile;

public abstract class VirtualDirectoryImpl extends VirtualFile {
  @Override
  public boolean isDirectory() {
    return true;
  }
}
