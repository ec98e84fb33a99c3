// Stand-in for the IDE platform's PsiFileGist: data calculated from a PSI file, computed again when the text changes.
package com.intellij.util.gist;

import com.intellij.psi.PsiFile;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Function;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Recomputes whenever the file text differs from the cached text, and keeps nothing on disk,
 * unlike the platform's persisted gists.
 */
public class PsiFileGist<T> {
  private final Function<PsiFile, T> myCalculator;
  private final Map<PsiFile, Object[]> myCache = Collections.synchronizedMap(new WeakHashMap<>());

  public PsiFileGist(@NotNull Function<PsiFile, T> calculator) {
    myCalculator = calculator;
  }

  @SuppressWarnings("unchecked")
  public T getFileData(@NotNull PsiFile file) {
    String text = file.getText();
    Object[] cached = myCache.get(file);
    if (cached != null && text.equals(cached[0])) return (T)cached[1];
    T data = myCalculator.apply(file);
    myCache.put(file, new Object[]{text, data});
    return data;
  }
}
