// Stand-in for the IDE platform's CreateFileFromTemplateAction: writes a new local file from a file template's text and returns its PSI.
package com.intellij.ide.actions;

import com.intellij.ide.fileTemplates.FileTemplate;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

public abstract class CreateFileFromTemplateAction {
  /**
   * Only ${USER} and ${NAME} are replaced, as plain text, and openFile, defaultTemplateProperty
   * and liveTemplateDefaultValues are ignored; the platform runs the template through Velocity and
   * can open the new file.
   */
  public static PsiFile createFileFromTemplate(String name, FileTemplate template, PsiDirectory dir, String defaultTemplateProperty,
                                               boolean openFile, Map<String, String> liveTemplateDefaultValues) {
    if (name == null || template == null || dir == null) return null;
    String extension = template.getExtension();
    String fileName = extension.isEmpty() || name.endsWith("." + extension) ? name : name + "." + extension;
    String text = template.getText()
      .replace("${USER}", System.getProperty("user.name", ""))
      .replace("${NAME}", name);
    Path target = Path.of(dir.getVirtualFile().getPath(), fileName);
    if (Files.exists(target)) return null;
    try {
      Files.writeString(target, text, StandardCharsets.UTF_8);
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    VirtualFile file = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(target);
    if (file == null) return null;
    PsiManager manager = dir.getManager() != null ? dir.getManager() : PsiManager.getInstance(dir.getProject());
    return manager.findFile(file);
  }
}
