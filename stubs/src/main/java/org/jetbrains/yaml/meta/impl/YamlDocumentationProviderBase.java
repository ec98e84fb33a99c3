// Stand-in for the YAML plug-in's YamlDocumentationProviderBase: documentation for a YAML key from its meta type.
package org.jetbrains.yaml.meta.impl;

import com.intellij.lang.documentation.DocumentationProvider;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.yaml.meta.model.Field;
import org.jetbrains.yaml.meta.model.YamlMetaType;

public abstract class YamlDocumentationProviderBase implements DocumentationProvider {
  protected boolean isRelevant(@NotNull PsiElement element) {
    return true;
  }

  protected abstract @Nullable String getDocumentation(@NotNull com.intellij.openapi.project.Project project,
                                                       @NotNull YamlMetaType type,
                                                       @Nullable Field field);

  protected abstract @Nullable YamlMetaTypeProvider getMetaTypeProvider(@NotNull PsiElement element);

  @Override
  public @Nullable String generateDoc(@Nullable PsiElement element, @Nullable PsiElement originalElement) {
    if (element == null || !isRelevant(element)) return null;
    YamlMetaTypeProvider provider = getMetaTypeProvider(element);
    YamlMetaTypeProvider.MetaTypeProxy proxy = provider == null ? null : provider.getMetaTypeProxy(element);
    if (proxy == null) return null;
    return getDocumentation(element.getProject(), proxy.getMetaType(), proxy.getField());
  }
}
