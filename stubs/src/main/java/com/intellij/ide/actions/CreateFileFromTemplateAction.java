// Stand-in for the IDE platform's CreateFileFromTemplateAction: creates a file from a file template.
package com.intellij.ide.actions;

import com.intellij.ide.fileTemplates.FileTemplate;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;

import java.util.Map;

public abstract class CreateFileFromTemplateAction {
  public static PsiFile createFileFromTemplate(String name, FileTemplate template, PsiDirectory dir, String defaultTemplateProperty,
                                               boolean openFile, Map<String, String> liveTemplateDefaultValues) {
    return null;
  }
}
