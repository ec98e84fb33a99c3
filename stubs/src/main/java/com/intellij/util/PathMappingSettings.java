// Stand-in for the IDE platform's PathMappingSettings: local-to-remote path prefix mappings.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class PathMappingSettings {
  private final List<PathMapping> myPathMappings = new ArrayList<>();

  public PathMappingSettings() {
  }

  public PathMappingSettings(@Nullable List<? extends PathMapping> mappings) {
    if (mappings != null) myPathMappings.addAll(mappings);
  }

  public @NotNull List<PathMapping> getPathMappings() {
    return myPathMappings;
  }

  public void add(@NotNull PathMapping mapping) {
    myPathMappings.add(mapping);
  }

  public boolean isEmpty() {
    return myPathMappings.isEmpty();
  }

  public @NotNull String convertToRemote(@NotNull String localPath) {
    String path = localPath.replace('\\', '/');
    PathMapping best = null;
    for (PathMapping mapping : myPathMappings) {
      String root = mapping.getLocalRoot().replace('\\', '/');
      if ((path.equals(root) || path.startsWith(root.endsWith("/") ? root : root + "/")) &&
          (best == null || root.length() > best.getLocalRoot().length())) {
        best = mapping;
      }
    }
    return best == null ? localPath : best.getRemoteRoot() + path.substring(best.getLocalRoot().replace('\\', '/').length());
  }

  public static class PathMapping {
    private String myLocalRoot;
    private String myRemoteRoot;

    public PathMapping() {
      this("", "");
    }

    public PathMapping(@NotNull String localRoot, @NotNull String remoteRoot) {
      myLocalRoot = localRoot;
      myRemoteRoot = remoteRoot;
    }

    public @NotNull String getLocalRoot() {
      return myLocalRoot;
    }

    public void setLocalRoot(@NotNull String localRoot) {
      myLocalRoot = localRoot;
    }

    public @NotNull String getRemoteRoot() {
      return myRemoteRoot;
    }

    public void setRemoteRoot(@NotNull String remoteRoot) {
      myRemoteRoot = remoteRoot;
    }
  }
}
