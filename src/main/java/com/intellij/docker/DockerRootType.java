/*
 * Registers a scratch root type with id "docker" and a localized display name; getInstance looks
 * it up by class.
 */
package com.intellij.docker;

import com.intellij.docker.i18n.DockerBundle;
import com.intellij.ide.scratch.RootType;

import org.jetbrains.annotations.NotNull;

public class DockerRootType extends RootType {
  public DockerRootType() {
    super("docker", DockerBundle.message("DockerRootType.displayName"));
  }

  public static @NotNull DockerRootType getInstance() {
    return findByClass(DockerRootType.class);
  }
}
