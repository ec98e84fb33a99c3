// Stand-in for the IDE platform's FileUtil: the path and file helpers the plug-in calls.
package com.intellij.openapi.util.io;

import com.intellij.openapi.application.PathManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Deque;

public class FileUtil extends FileUtilRt {
  public static boolean filesEqual(@Nullable File file1, @Nullable File file2) {
    if (file1 == null || file2 == null) return file1 == file2;
    return toCanonicalPath(file1.getAbsolutePath()).equals(toCanonicalPath(file2.getAbsolutePath()));
  }

  public static @Nullable String getRelativePath(@NotNull File base, @NotNull File file) {
    Path b = base.toPath().toAbsolutePath().normalize();
    Path f = file.toPath().toAbsolutePath().normalize();
    if (b.getRoot() == null ? f.getRoot() != null : !b.getRoot().equals(f.getRoot())) return null;
    String relative = b.relativize(f).toString();
    return relative.isEmpty() ? "." : relative;
  }

  public static boolean isAbsolute(@NotNull String path) {
    return new File(path).isAbsolute() || path.startsWith("/") || OSAgnosticPathUtil.startsWithWindowsDrive(path);
  }

  public static boolean isAncestor(@NotNull String ancestor, @NotNull String file, boolean strict) {
    String a = trimSlash(toCanonicalPath(ancestor));
    String f = trimSlash(toCanonicalPath(file));
    if (a.equals(f)) return !strict;
    return f.startsWith(a.endsWith("/") ? a : a + "/");
  }

  public static boolean isAncestor(@NotNull File ancestor, @NotNull File file, boolean strict) {
    return isAncestor(ancestor.getPath(), file.getPath(), strict);
  }

  private static String trimSlash(String path) {
    return path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
  }

  public static @NotNull String join(String @NotNull ... parts) {
    return String.join(File.separator, parts);
  }

  public static @NotNull String normalize(@NotNull String path) {
    String result = path.replace('\\', '/');
    while (result.contains("//")) result = result.replace("//", "/");
    return result;
  }

  public static String toCanonicalPath(@Nullable String path) {
    return toCanonicalPath(path, File.separatorChar);
  }

  public static String toCanonicalPath(@Nullable String path, char separatorChar) {
    if (path == null || path.isEmpty()) return path;
    String p = path.replace('\\', '/');
    boolean absolute = p.startsWith("/");
    String prefix = "";
    if (p.length() >= 2 && p.charAt(1) == ':') {
      prefix = p.substring(0, 2);
      p = p.substring(2);
      absolute = p.startsWith("/");
    }
    Deque<String> parts = new ArrayDeque<>();
    for (String part : p.split("/")) {
      if (part.isEmpty() || part.equals(".")) continue;
      if (part.equals("..") && !parts.isEmpty() && !parts.peekLast().equals("..")) parts.pollLast();
      else if (!(part.equals("..") && absolute)) parts.addLast(part);
    }
    String joined = String.join("/", parts);
    String result = prefix + (absolute ? "/" : "") + joined;
    if (result.isEmpty()) result = ".";
    return separatorChar == '/' ? result : result.replace('/', separatorChar);
  }

  public static @NotNull File createTempFile(@NotNull String prefix, @Nullable String suffix) throws IOException {
    return createTempFile(prefix, suffix, false);
  }

  public static @NotNull File createTempFile(@NotNull String prefix, @Nullable String suffix, boolean deleteOnExit) throws IOException {
    File dir = new File(PathManager.getTempPath());
    return createTempFile(dir, prefix, suffix, true, deleteOnExit);
  }

  public static @NotNull File createTempFile(@NotNull File dir, @NotNull String prefix, @Nullable String suffix, boolean create) throws IOException {
    return createTempFile(dir, prefix, suffix, create, true);
  }

  public static @NotNull File createTempFile(@NotNull File dir, @NotNull String prefix, @Nullable String suffix, boolean create, boolean deleteOnExit)
    throws IOException {
    createDirectory(dir);
    File file = File.createTempFile(prefix.length() < 3 ? prefix + "___" : prefix, suffix, dir);
    if (!create) file.delete();
    if (deleteOnExit) file.deleteOnExit();
    return file;
  }

  public static @NotNull File createTempDirectory(@NotNull String prefix, @Nullable String suffix, boolean deleteOnExit) throws IOException {
    File dir = new File(PathManager.getTempPath());
    createDirectory(dir);
    File result = Files.createTempDirectory(dir.toPath(), prefix + (suffix == null ? "" : suffix)).toFile();
    if (deleteOnExit) result.deleteOnExit();
    return result;
  }

  public static boolean createIfDoesntExist(@NotNull File file) {
    return createIfNotExists(file);
  }

  public static void writeToFile(@NotNull File file, @NotNull String text, @NotNull Charset charset) throws IOException {
    createParentDirs(file);
    Files.writeString(file.toPath(), text, charset);
  }

  public static void writeToFile(@NotNull File file, @NotNull String text) throws IOException {
    writeToFile(file, text, StandardCharsets.UTF_8);
  }

  public static void writeToFile(@NotNull File file, byte @NotNull [] bytes) throws IOException {
    createParentDirs(file);
    Files.write(file.toPath(), bytes);
  }

  public static boolean delete(@NotNull File file) {
    File[] children = file.listFiles();
    if (children != null) {
      for (File child : children) delete(child);
    }
    return file.delete() || !file.exists();
  }

  public static @NotNull String getNameWithoutExtension(@NotNull String name) {
    int i = name.lastIndexOf('.');
    return i > 0 ? name.substring(0, i) : name;
  }
}
