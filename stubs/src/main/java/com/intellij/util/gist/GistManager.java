// Stand-in for the IDE platform's GistManager: makes gists of PSI files.
package com.intellij.util.gist;

import com.intellij.psi.PsiFile;
import java.util.function.Function;
import org.jetbrains.annotations.NotNull;

/**
 * Ignores id, version and externalizer, which the platform uses for persistence.
 */
public class GistManager {
  private static final GistManager ourInstance = new GistManager();

  public static @NotNull GistManager getInstance() {
    return ourInstance;
  }

  public <T> @NotNull PsiFileGist<T> newPsiFileGist(@NotNull String id, int version, @NotNull Object externalizer,
                                                    @NotNull Function<PsiFile, T> calculator) {
    return new PsiFileGist<>(calculator);
  }
}
