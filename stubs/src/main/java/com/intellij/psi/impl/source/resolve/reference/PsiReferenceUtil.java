// Stand-in for the IDE platform's PsiReferenceUtil: finds a reference of a class.
package com.intellij.psi.impl.source.resolve.reference;

import com.intellij.psi.PsiReference;
import org.jetbrains.annotations.Nullable;

public final class PsiReferenceUtil {
  private PsiReferenceUtil() {
  }

  public static <T extends PsiReference> @Nullable T findReferenceOfClass(@Nullable PsiReference reference, Class<T> aClass) {
    return aClass.isInstance(reference) ? aClass.cast(reference) : null;
  }
}
