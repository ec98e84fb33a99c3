// Stand-in for the IDE platform's PsiFileFactory: makes PSI files from text through the language's parser definition.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.LanguageFileType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PsiFileFactory {
  private final PsiManager myManager;

  public PsiFileFactory(@NotNull PsiManager manager) {
    myManager = manager;
  }

  /**
   * project only picks the manager, and a new factory is built on each call, where the platform
   * keeps one factory service per project.
   */
  public static @NotNull PsiFileFactory getInstance(@Nullable com.intellij.openapi.project.Project project) {
    return new PsiFileFactory(PsiManager.getInstance(project));
  }

  public @Nullable PsiFile createFileFromText(@NotNull Language language, @NotNull CharSequence text) {
    return createFileFromText("dummy." + language.getID(), language, text);
  }

  public @Nullable PsiFile createFileFromText(@NotNull String name, @NotNull Language language, @NotNull CharSequence text) {
    ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(language);
    if (definition == null) return null;
    return definition.createFile(new FileViewProvider(myManager, null, name, text, language));
  }

  public @Nullable PsiFile createFileFromText(@NotNull String name, @NotNull FileType fileType, @NotNull CharSequence text) {
    if (!(fileType instanceof LanguageFileType)) return null;
    return createFileFromText(name, ((LanguageFileType)fileType).getLanguage(), text);
  }
}
