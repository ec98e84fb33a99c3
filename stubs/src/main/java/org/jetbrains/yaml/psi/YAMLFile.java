// Stand-in for the YAML plug-in's YAMLFile: a YAML file whose tree is built from SnakeYAML's node graph.
package org.jetbrains.yaml.psi;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import java.util.ArrayList;
import java.util.List;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.yaml.YAMLLanguage;
import org.jetbrains.yaml.psi.impl.YAMLTreeBuilder;

public class YAMLFile extends PsiFileBase {
  public YAMLFile(@NotNull FileViewProvider viewProvider) {
    super(viewProvider, YAMLLanguage.INSTANCE);
  }

  @Override
  protected @NotNull ASTNode buildTree(@NotNull CharSequence text) {
    return YAMLTreeBuilder.build(text);
  }

  public @NotNull List<YAMLDocument> getDocuments() {
    List<YAMLDocument> result = new ArrayList<>();
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof YAMLDocument) result.add((YAMLDocument)child);
    }
    return result;
  }
}
