// Stand-in for the IDE platform's PsiManager: one per project, it turns virtual files into PSI files.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.fileTypes.ex.FileTypeManagerEx;
import com.intellij.psi.impl.file.PsiDirectoryImpl;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Parses the file's text again on each findFile call and reuses the cached tree only while that
 * text is unchanged; a file whose type is not a language type gives null in this stub, unlike the
 * platform, which returns a binary PSI file for a binary type.
 */
public class PsiManager {
  private static final Map<com.intellij.openapi.project.Project, PsiManager> ourManagers =
    Collections.synchronizedMap(new WeakHashMap<>());

  private final com.intellij.openapi.project.Project myProject;
  private final Map<com.intellij.openapi.vfs.VirtualFile, PsiFile> myFiles = Collections.synchronizedMap(new WeakHashMap<>());

  public PsiManager(@Nullable com.intellij.openapi.project.Project project) {
    myProject = project;
  }

  public static @NotNull PsiManager getInstance(@Nullable com.intellij.openapi.project.Project project) {
    return ourManagers.computeIfAbsent(project, PsiManager::new);
  }

  public com.intellij.openapi.project.Project getProject() {
    return myProject;
  }

  public @Nullable PsiFile findFile(@NotNull com.intellij.openapi.vfs.VirtualFile file) {
    if (file.isDirectory()) return null;
    FileType type = FileTypeManagerEx.getInstanceEx().getFileTypeByFileName(file.getName());
    if (!(type instanceof LanguageFileType)) return null;
    Language language = ((LanguageFileType)type).getLanguage();
    ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(language);
    if (definition == null) return null;
    String text;
    try {
      text = new String(file.contentsToByteArray(), StandardCharsets.UTF_8);
    }
    catch (IOException e) {
      return null;
    }
    PsiFile cached = myFiles.get(file);
    if (cached != null && cached.getText().equals(text)) return cached;
    PsiFile psiFile = definition.createFile(new FileViewProvider(this, file, file.getName(), text, language));
    myFiles.put(file, psiFile);
    return psiFile;
  }

  public @Nullable PsiDirectory findDirectory(@NotNull com.intellij.openapi.vfs.VirtualFile file) {
    return file.isDirectory() ? new PsiDirectoryImpl(this, file) : null;
  }
}
