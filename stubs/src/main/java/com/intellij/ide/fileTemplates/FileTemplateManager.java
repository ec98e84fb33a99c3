// Stand-in for the IDE platform's FileTemplateManager: the file templates of a project, kept in memory (an internal template is read from fileTemplates/internal/NAME.ft on the class path).
package com.intellij.ide.fileTemplates;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public class FileTemplateManager {
  private static final Map<Project, FileTemplateManager> INSTANCES = Collections.synchronizedMap(new WeakHashMap<>());

  private final Map<String, FileTemplate> myInternalTemplates = new ConcurrentHashMap<>();

  public static @NotNull FileTemplateManager getInstance(@NotNull Project project) {
    return INSTANCES.computeIfAbsent(project, p -> new FileTemplateManager());
  }

  public @NotNull FileTemplate getInternalTemplate(@NotNull String templateName) {
    return myInternalTemplates.computeIfAbsent(templateName, name -> {
      SimpleTemplate template = new SimpleTemplate(name);
      template.setText(readResource("fileTemplates/internal/" + name + ".ft"));
      return template;
    });
  }

  private static String readResource(String path) {
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    if (loader == null || loader.getResource(path) == null) loader = FileTemplateManager.class.getClassLoader();
    try (InputStream stream = loader.getResourceAsStream(path)) {
      return stream == null ? "" : new String(stream.readAllBytes(), StandardCharsets.UTF_8);
    }
    catch (IOException e) {
      return "";
    }
  }

  private static final class SimpleTemplate implements FileTemplate {
    private final String myName;
    private String myText = "";

    private SimpleTemplate(@NotNull String name) {
      myName = name;
    }

    @Override
    public @NotNull String getName() {
      return myName;
    }

    @Override
    public @NotNull String getExtension() {
      // The extension here is whatever follows the last dot of the name, so a name with no dot has
      // none; platform templates keep the extension apart from the name.
      int index = myName.lastIndexOf('.');
      return index < 0 ? "" : myName.substring(index + 1);
    }

    @Override
    public @NotNull String getText() {
      return myText;
    }

    @Override
    public void setText(String text) {
      myText = text == null ? "" : text;
    }
  }
}
