// Stand-in for the IDE platform's FileTypeRegistry: finds file types; content detectors implement its FileTypeDetector.
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.fileTypes.ex.FileTypeManagerEx;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class FileTypeRegistry {
  public static @NotNull FileTypeRegistry getInstance() {
    return FileTypeManagerEx.getInstanceEx();
  }

  public abstract @NotNull FileType getFileTypeByFileName(@NotNull String fileName);

  public abstract @Nullable FileType findFileTypeByName(@NotNull String fileTypeName);

  public interface FileTypeDetector {
    @Nullable FileType detect(@NotNull com.intellij.openapi.vfs.VirtualFile file,
                              @NotNull com.intellij.openapi.util.io.ByteSequence firstBytes,
                              @Nullable CharSequence firstCharsIfText);

    default int getDesiredContentPrefixLength() {
      return 1024;
    }
  }
}
