// Stand-in for the IDE platform's InjectedLanguageManager: nothing is injected here, so no element has a host.
package com.intellij.lang.injection;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiLanguageInjectionHost;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class InjectedLanguageManager {
  private static final InjectedLanguageManager ourInstance = new InjectedLanguageManager();

  public static @NotNull InjectedLanguageManager getInstance(com.intellij.openapi.project.Project project) {
    return ourInstance;
  }

  public @Nullable PsiLanguageInjectionHost getInjectionHost(@NotNull PsiElement element) {
    return null;
  }
}
