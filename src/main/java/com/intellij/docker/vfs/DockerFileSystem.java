package com.intellij.docker.vfs;

import com.intellij.docker.agent.fs.LsEntry;
import com.intellij.docker.agent.fs.LsParsingKt;
import com.intellij.docker.runtimes.DockerApplicationRuntime;
import com.intellij.docker.utils.RemoteDockerRuntimeUtil;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;
import com.intellij.remoteServer.util.ServerRuntimeException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A read-only file system over the files of one container. Directories are listed with "ls" run in
 * the container, once each until a refresh; file contents are read with "cat". Both block on the
 * agent, so they run off the EDT.
 */
public final class DockerFileSystem extends VirtualFileSystem implements Disposable {
  private static final Logger LOG = Logger.getInstance(DockerFileSystem.class);
  private static final String PROTOCOL = "docker";

  private final DockerApplicationRuntime myRuntime;
  private volatile DockerVirtualDirectory myRoot;
  private volatile boolean myIsDisposed = false;

  public DockerFileSystem(@NotNull DockerApplicationRuntime runtime) {
    myRuntime = runtime;
  }

  /**
   * Lists the container's root directory, so it blocks. Null when the root can't be listed, for
   * example when the container isn't running or has no "ls".
   */
  public @Nullable VirtualFile getRoot() {
    DockerVirtualDirectory root = myRoot;
    if (root == null) {
      List<LsEntry> entries = list("/");
      if (entries == null) return null;
      root = new DockerVirtualDirectory(this, null, "/", 0, 0);
      root.setChildren(entries);
      myRoot = root;
    }
    return root;
  }

  /**
   * Lists again every directory listed so far, then runs postAction (also when nothing was listed).
   */
  public void refresh(boolean asynchronous, @Nullable Runnable postAction) {
    DockerVirtualDirectory root = myRoot;
    if (root != null) {
      root.refresh(asynchronous, true, postAction);
    }
    else if (postAction != null) {
      postAction.run();
    }
  }

  @Override
  public void refresh(boolean asynchronous) {
    refresh(asynchronous, null);
  }

  public @NotNull String getPathInsideContainer(@NotNull VirtualFile file) {
    return file.getPath();
  }

  /**
   * The container name without its leading "/" (the id when it has no name), with every character
   * that is not a letter, digit, '_', '.' or '-' replaced by '_', so it can name a local folder.
   */
  public @NotNull String getSanitizedContainerName() {
    String name = myRuntime.getContainerName();
    if (name == null) name = myRuntime.getId();
    return name.replaceFirst("^/", "").replaceAll("[^\\w.-]", "_");
  }

  @Override
  public @NotNull String getProtocol() {
    return PROTOCOL;
  }

  @Override
  public @Nullable VirtualFile findFileByPath(@NotNull String path) {
    VirtualFile root = myRoot;
    return root == null ? null : root.findFileByRelativePath(path);
  }

  @Override
  public boolean isReadOnly() {
    return true;
  }

  @Override
  public void dispose() {
    myIsDisposed = true;
  }

  boolean isDisposed() {
    return myIsDisposed;
  }

  /**
   * Entries of the directory at path, in ls order; a symlink to a directory comes as a directory.
   * Null when the command can't be run.
   */
  @Nullable List<LsEntry> list(@NotNull String path) {
    // The trailing "/" makes ls list the target of a link to a directory, not the link itself.
    byte[] output = exec("ls", "-l", "-n", "-A", "--full-time", path.endsWith("/") ? path : path + "/");
    if (output == null) return null;
    List<LsEntry> entries = parse(output);

    List<String> linkCommand = new ArrayList<>(List.of("ls", "-l", "-n", "-d", "-L", "--full-time"));
    int optionCount = linkCommand.size();
    for (LsEntry entry : entries) {
      if (entry.isSymlink()) linkCommand.add(childPath(path, entry.getName()));
    }
    if (linkCommand.size() == optionCount) return entries;
    // With -d -L each link is shown as its target, under the path given; broken links are left out.
    byte[] linkOutput = exec(linkCommand.toArray(String[]::new));
    Set<String> directoryLinks = new HashSet<>();
    if (linkOutput != null) {
      for (LsEntry target : parse(linkOutput)) {
        if (target.isDirectory()) directoryLinks.add(target.getName());
      }
    }
    List<LsEntry> result = new ArrayList<>(entries.size());
    for (LsEntry entry : entries) {
      boolean isDirectoryLink = entry.isSymlink() && directoryLinks.contains(childPath(path, entry.getName()));
      result.add(isDirectoryLink
                 ? new LsEntry(entry.getName(), true, entry.getLength(), entry.getLastModified(), true, entry.getTarget())
                 : entry);
    }
    return result;
  }

  static @NotNull String childPath(@NotNull String parentPath, @NotNull String name) {
    return parentPath.endsWith("/") ? parentPath + name : parentPath + "/" + name;
  }

  byte @NotNull [] readContent(@NotNull String path) throws IOException {
    byte[] output = exec("cat", path);
    if (output == null) throw new IOException("Cannot read '" + path + "' in container " + myRuntime.getId());
    return output;
  }

  private byte @Nullable [] exec(String @NotNull ... command) {
    try {
      return RemoteDockerRuntimeUtil.executeAgentTask(myRuntime.captureExecOutput(command, false));
    }
    catch (ServerRuntimeException e) {
      LOG.debug("Failed to run " + String.join(" ", command) + " in container " + myRuntime.getId(), e);
      return null;
    }
  }

  private static @NotNull List<LsEntry> parse(byte @NotNull [] output) {
    List<LsEntry> entries = new ArrayList<>();
    for (String line : new String(output, StandardCharsets.UTF_8).split("\n")) {
      // The "total" header and lines that aren't entries give null.
      LsEntry entry = LsParsingKt.parseLsEntry(line);
      if (entry != null) entries.add(entry);
    }
    return entries;
  }
}
