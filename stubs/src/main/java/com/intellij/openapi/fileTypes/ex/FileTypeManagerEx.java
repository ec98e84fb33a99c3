// Stand-in for the IDE platform's FileTypeManagerEx: file types registered by extension or file name.
package com.intellij.openapi.fileTypes.ex;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.fileTypes.LanguageFileType;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.swing.Icon;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileTypeManagerEx extends FileTypeRegistry {
  public static final FileType UNKNOWN = new SimpleFileType("UNKNOWN", "", true);
  public static final FileType PLAIN_TEXT = new SimpleFileType("PLAIN_TEXT", "txt", false);
  private static final FileTypeManagerEx ourInstance = new FileTypeManagerEx();

  private final Map<String, FileType> myByExtension = new ConcurrentHashMap<>();
  private final Map<String, FileType> myByName = new ConcurrentHashMap<>();

  protected FileTypeManagerEx() {
    // All of these extensions map to plain text in this stub, while the platform gives json and
    // xml their own file types.
    for (String extension : new String[]{"txt", "md", "log", "json", "xml", "properties", "sh", "conf", "cfg", "ini", "toml", "env"}) {
      myByExtension.put(extension, PLAIN_TEXT);
    }
    associateExtension(org.jetbrains.yaml.YAMLFileType.YML, "yml");
    associateExtension(org.jetbrains.yaml.YAMLFileType.YML, "yaml");
  }

  public static @NotNull FileTypeManagerEx getInstanceEx() {
    return ourInstance;
  }

  public void associateExtension(@NotNull FileType type, @NotNull String extension) {
    myByExtension.put(extension.toLowerCase(Locale.ROOT), type);
  }

  public void associateFileName(@NotNull FileType type, @NotNull String fileName) {
    myByName.put(fileName, type);
  }

  @Override
  public @NotNull FileType getFileTypeByFileName(@NotNull String fileName) {
    FileType byName = myByName.get(fileName);
    if (byName != null) return byName;
    int dot = fileName.lastIndexOf('.');
    if (dot < 0) return UNKNOWN;
    FileType byExtension = myByExtension.get(fileName.substring(dot + 1).toLowerCase(Locale.ROOT));
    return byExtension != null ? byExtension : UNKNOWN;
  }

  @Override
  public @Nullable FileType findFileTypeByName(@NotNull String fileTypeName) {
    // Only types registered under an extension or a file name are found here. The platform
    // searches every registered file type.
    for (FileType type : myByExtension.values()) if (type.getName().equals(fileTypeName)) return type;
    for (FileType type : myByName.values()) if (type.getName().equals(fileTypeName)) return type;
    return null;
  }

  public @Nullable FileType findFileTypeByLanguage(@NotNull Language language) {
    for (FileType type : myByExtension.values()) {
      if (type instanceof LanguageFileType && ((LanguageFileType)type).getLanguage() == language) return type;
    }
    for (FileType type : myByName.values()) {
      if (type instanceof LanguageFileType && ((LanguageFileType)type).getLanguage() == language) return type;
    }
    return null;
  }

  private static final class SimpleFileType implements FileType {
    private final String myName;
    private final String myExtension;
    private final boolean myBinary;

    private SimpleFileType(String name, String extension, boolean binary) {
      myName = name;
      myExtension = extension;
      myBinary = binary;
    }

    @Override
    public @NotNull String getName() {
      return myName;
    }

    @Override
    public @NotNull String getDescription() {
      return myName;
    }

    @Override
    public @NotNull String getDefaultExtension() {
      return myExtension;
    }

    @Override
    public @Nullable Icon getIcon() {
      return null;
    }

    @Override
    public boolean isBinary() {
      return myBinary;
    }
  }
}
