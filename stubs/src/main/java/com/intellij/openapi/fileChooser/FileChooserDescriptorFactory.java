// Stand-in for the IDE platform's FileChooserDescriptorFactory: the usual file chooser descriptors.
package com.intellij.openapi.fileChooser;

import org.jetbrains.annotations.NotNull;

public final class FileChooserDescriptorFactory {
  private FileChooserDescriptorFactory() {
  }

  public static @NotNull FileChooserDescriptor createSingleFolderDescriptor() {
    return new FileChooserDescriptor(false, true, false, false, false, false);
  }

  /**
   * Jars cannot be chosen here, unlike the platform's version, which accepts them as files.
   */
  public static @NotNull FileChooserDescriptor createSingleFileDescriptor() {
    return new FileChooserDescriptor(true, false, false, false, false, false);
  }

  public static @NotNull FileChooserDescriptor createSingleFileNoJarsDescriptor() {
    return new FileChooserDescriptor(true, false, false, false, false, false);
  }

  public static @NotNull FileChooserDescriptor createSingleLocalFileDescriptor() {
    return new FileChooserDescriptor(true, false, false, false, false, false);
  }
}
