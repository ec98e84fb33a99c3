/*
 * Turns a YAML scalar in a Compose file into file path references, but only when it sits two
 * key-value levels below a build key whose value is a mapping. The references are built by the
 * platform's PathReferenceManager using a ComposeFilePathReferenceProvider. That provider resolves
 * paths from a default folder picked from the mapping's context entry and ranks file names
 * containing Dockerfile first.
 */
package com.intellij.docker.composeFile.model;

import com.intellij.docker.composeFile.ComposeFilePathReferenceProvider;
import com.intellij.openapi.paths.PathReferenceManager;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.yaml.meta.model.YamlReferenceType;
import org.jetbrains.yaml.psi.YAMLKeyValue;
import org.jetbrains.yaml.psi.YAMLMapping;
import org.jetbrains.yaml.psi.YAMLScalar;

@SuppressWarnings("UnstableApiUsage")
class DockerfileReferenceType extends YamlReferenceType {

  DockerfileReferenceType(String typeName) {
    super(typeName);
  }

  @Override
  public PsiReference @NotNull [] getReferencesFromValue(@NotNull YAMLScalar valueScalar) {
    // The first hop reaches the key-value holding the scalar (such as dockerfile: ...), and the
    // second reaches the key-value enclosing it, which must be build.
    Optional<YAMLKeyValue> buildKeyValue =
      Optional.of(valueScalar)
        .map(DockerfileReferenceType::getParentKeyValue)
        .map(DockerfileReferenceType::getParentKeyValue)
        .filter(kv -> "build".equals(kv.getKeyText().trim()));

    YAMLMapping buildMapping = buildKeyValue
      .map(YAMLKeyValue::getValue)
      .map(val -> ObjectUtils.tryCast(val, YAMLMapping.class))
      .orElse(null);

    // A plain scalar build value such as build: ./app has no mapping, so it gets no references.
    if (buildMapping == null) {
      return PsiReference.EMPTY_ARRAY;
    }

    ComposeFilePathReferenceProvider fileProvider = new ComposeFilePathReferenceProvider()
      .withDefaultPathEvaluator(file -> evaluateDefaultPath(file, buildMapping))
      .withPriorityEvaluator(fileName -> fileName.contains("Dockerfile"));

    return PathReferenceManager.getInstance()
      .createCustomReferences(valueScalar, true, fileProvider);
  }

  /**
   * Picks the folder that paths resolve from: the Compose file's folder, or the context folder
   * when it resolves to an existing directory. For example, context ./app with an app subfolder
   * gives that subfolder, while context . or no context gives the file's own folder.
   */
  private static Collection<PsiFileSystemItem> evaluateDefaultPath(PsiFile file, YAMLMapping buildMapping) {
    PsiManager psiManager = file.getManager();
    // getOriginalFile lets a non-physical copy of the Compose file resolve against the real file's
    // folder.
    PsiDirectory currentFolder = file.getOriginalFile().getParent();

    if (currentFolder == null) {
      return Collections.emptyList();
    }

    String buildContext =
      Optional.ofNullable(buildMapping.getKeyValueByKey("context"))
        .map(YAMLKeyValue::getValue)
        .map(psi -> ObjectUtils.tryCast(psi, YAMLScalar.class))
        .map(YAMLScalar::getTextValue)
        .map(String::trim)
        .orElse(null);

    if (buildContext == null || ".".equals(buildContext)) {
      return Collections.singletonList(currentFolder);
    }

    // A context that does not resolve, is not a directory, or has no PSI directory falls back to
    // the Compose file's folder.
    return Optional.ofNullable(resolveIfExists(currentFolder.getVirtualFile(), buildContext))
      .filter(VirtualFile::isDirectory)
      .map(psiManager::findDirectory)
      .<Collection<PsiFileSystemItem>>map(Collections::singletonList)
      .orElse(Collections.singletonList(currentFolder));
  }

  @Nullable
  private static VirtualFile resolveIfExists(@NotNull VirtualFile base, @NotNull String path) {
    // An absolute path is looked up directly only if it exists on disk; every other path,
    // including a missing absolute one, is resolved relative to base.
    File mayBeAbsolute = new File(path);

    if (mayBeAbsolute.isAbsolute() && mayBeAbsolute.exists()) {
      return VfsUtil.findFileByIoFile(mayBeAbsolute, false);
    }

    return VfsUtilCore.findRelativeFile(path, base);
  }

  @Nullable
  private static YAMLKeyValue getParentKeyValue(@NotNull PsiElement psi) {
    return PsiTreeUtil.getParentOfType(psi, YAMLKeyValue.class);
  }
}
