/*
 * Pairs a Dockerfile path combo with a context-folder text field and keeps the two in step through
 * document listeners. Every edit of the combo resolves the Dockerfile, makes its parent directory
 * the field's default folder, and rewrites the field's text if it was still showing the old
 * default. Every change to either control re-reads the effective context folder and calls the
 * registered listener only when that folder differs from the last one reported. The field treats
 * empty text, or text equal to the default, as default: it draws that text in the disabled color
 * and saves it as null, so the configuration keeps only folders the user really chose.
 */
package com.intellij.docker.deployment.ui;

import com.intellij.docker.DockerDeploymentConfiguration;
import com.intellij.docker.DockerDeploymentConfigurationUtilsKt;
import com.intellij.docker.i18n.DockerBundle;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.TextComponentAccessor;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.DocumentAdapter;
import com.intellij.util.ui.UIUtil;

import java.io.File;
import java.util.Optional;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides the basic input for the Dockerfile path, and the context folder that is passed to the
 * Docker build command.
 * <p>
 * <ul>
 *   <li>The Dockerfile path designates a file; if we change the path, it triggers an update on the Context Folder path.</li>
 *   <li>The Context Folder's value is optional: while it has its default value, the field is shown greyed out
 *   and follows the Dockerfile path automatically.
 *   By default, the Context Folder is the containing directory of the associated file; however a user can enter a custom value.
 *   </li>
 * </ul>
 *
 * <p>
 * Usage:
 * <ul>
 *   <li>You can load/save the UI state using the <code>DockerDeploymentConfiguration</code></li>
 *   <li>You can (optionally) listen to context folder changes using a <code>ContextFolderListener</code></li>
 *   <li>You can access UI components to set up other features</li>
 * </ul>
 */
public class DockerFileAndContextFolderUI {
  private final Project myProject;
  private final DockerDeploymentSourcePathCombo mySourcePathCombo;
  private final ContextFolderField myContextFolderField;
  /**
   * Last folder handed to the listener, used to drop repeat notifications; null before the first
   * report and again after the listener is replaced.
   */
  private File myLastReportedContextFolder;
  /**
   * Starts as a no-op listener so notifying never needs a null check.
   */
  private ContextFolderListener myContextFolderListener = ContextFolderListener.NULL;

  public interface ContextFolderListener {
    ContextFolderListener NULL = folder -> {
    };

    void onContextFolderChanged(@Nullable File folder);
  }

  public DockerFileAndContextFolderUI(@NotNull Project project) {
    myProject = project;
    mySourcePathCombo = DockerDeploymentSourcePathCombo.createAndFillForProject(myProject);
    myContextFolderField = new ContextFolderField(myProject);

    // Typing in the context field directly can change the effective folder, so the listener is
    // notified from here too.
    getContextFolderField().getTextField().getDocument().addDocumentListener(new DocumentAdapter() {
      @Override
      protected void textChanged(@NotNull DocumentEvent e) {
        notifyContextFolderChanged();
      }
    });
    // Edits in the combo change the default context folder, which may in turn change the effective
    // folder.
    getSourcePathCombo().addDocumentListener(new DocumentAdapter() {
      @Override
      protected void textChanged(@NotNull DocumentEvent e) {
        onDockerfileChanged();
      }
    });
  }

  public void applyUITo(@NotNull DockerDeploymentConfiguration configuration) throws ConfigurationException {
    mySourcePathCombo.applyUiTo(configuration);
    myContextFolderField.applyUiTo(configuration);
  }

  public void resetUIFrom(@NotNull DockerDeploymentConfiguration configuration) {
    // Setting the combo may already fire onDockerfileChanged through its document listener; the
    // field's reset then takes the Dockerfile from the configuration itself, so the result does
    // not depend on that side effect.
    mySourcePathCombo.resetUiFrom(configuration);
    myContextFolderField.resetUiFrom(configuration);
  }

  public void setContextFolderListener(@Nullable ContextFolderListener listener) {
    myContextFolderListener = Optional.ofNullable(listener).orElse(ContextFolderListener.NULL);
    // Clearing the last report means a folder the old listener already saw is reported again to
    // the new one on the next change; nothing is reported right away.
    myLastReportedContextFolder = null;
  }

  public DockerDeploymentSourcePathCombo getSourcePathCombo() {
    return mySourcePathCombo;
  }

  public ContextFolderField getContextFolderField() {
    return myContextFolderField;
  }

  private void notifyContextFolderChanged() {
    File newContextFolder = myContextFolderField.getContextFolder();
    // Compared as files, so an unchanged folder produces no callback; e.g. switching the combo
    // from "docker/Dockerfile" to "docker/Dockerfile.dev" keeps the default "docker" and notifies
    // nobody.
    if (!FileUtil.filesEqual(myLastReportedContextFolder, newContextFolder)) {
      myContextFolderListener.onContextFolderChanged(newContextFolder);
      myLastReportedContextFolder = newContextFolder;
    }
  }

  private void onDockerfileChanged() {
    String path = getSourcePathCombo().getValueToApply();
    // When resolveFile yields null, the field is left with no default folder and an untouched
    // default text is cleared.
    File file = DockerDeploymentConfigurationUtilsKt.resolveFile(myProject, path);
    myContextFolderField.setDockerfile(file);
    notifyContextFolderChanged();
  }

  /**
   * Text field for the build context whose empty or default value stands for the Dockerfile's
   * parent directory; the default is recomputed each time the Dockerfile changes.
   */
  public static final class ContextFolderField extends TextFieldWithBrowseButton {
    private final Project myProject;
    /**
     * Parent directory of the current Dockerfile, or null when no Dockerfile resolved.
     */
    private File myDefaultFolder;

    ContextFolderField(@NotNull Project project) {
      myProject = project;
      // build and setup field
      FileChooserDescriptor chooserDescriptor = FileChooserDescriptorFactory.createSingleFolderDescriptor()
        .withTitle(DockerBundle.message("DockerFileAndContextFolderUI.ContextFolderField.dialogTitle"))
        .withDescription(DockerBundle.message("DockerFileAndContextFolderUI.ContextFolderField.dialogDescription"));

      final BrowseFolderActionListener<JTextField> browseListener = new BrowseFolderActionListener<>(
        this, myProject, chooserDescriptor, TextComponentAccessor.TEXT_FIELD_WHOLE_TEXT) {

        @NotNull
        @Override
        protected String chosenFileToResultingText(@NotNull VirtualFile chosenFile) {
          // Browsed folders are written in the stored form from getPathToStore, not in the
          // system-dependent display form the combo uses.
          String pathToStore = DockerDeploymentConfigurationUtilsKt.getPathToStore(myProject, VfsUtilCore.virtualToIoFile(chosenFile));
          return pathToStore;
        }

        @Nullable
        @Override
        // Tries to resolve as much as possible the currently chosen folder if it is invalid
        protected VirtualFile getInitialFile() {
          File context = getContextFolder();
          if (context == null) {
            return null;
          }

          String directoryName = FileUtil.toSystemIndependentName(context.getAbsolutePath());
          VirtualFile path = LocalFileSystem.getInstance().findFileByPath(expandPath(directoryName));
          // Walks up to the nearest existing ancestor; e.g. "/home/u/proj/missing/sub" tries
          // "/home/u/proj/missing", then finds "/home/u/proj". A path whose last slash is at index
          // 0, such as "/missing", stops the loop and yields null.
          while (path == null && directoryName.length() > 0) {
            int pos = directoryName.lastIndexOf('/');
            if (pos <= 0) {
              break;
            }
            directoryName = directoryName.substring(0, pos);
            path = LocalFileSystem.getInstance().findFileByPath(directoryName);
          }
          return path;
        }
      };
      addActionListener(browseListener);
      // Path completion uses the same folder-only descriptor as the dialog.
      installPathCompletion(chooserDescriptor);
      getTextField().getDocument().addDocumentListener(new DocumentAdapter() {
        @Override
        protected void textChanged(@NotNull DocumentEvent e) {
          // Recolors on every edit, so typing the default path by hand also turns the text grey.
          refreshColor();
        }
      });
    }


    public void resetUiFrom(@NotNull DockerDeploymentConfiguration configuration) {
      resetUiFrom(configuration.getSourceFilePath(), configuration.getContextFolderPath());
    }

    public void resetUiFrom(@Nullable String dockerFilePath, @Nullable String contextFolderPath) {
      // The default must be set first, because setContextFolderPath compares the stored path
      // against it.
      doSetDockerFile(DockerDeploymentConfigurationUtilsKt.resolveFile(myProject, dockerFilePath));
      setContextFolderPath(contextFolderPath);
    }

    public void applyUiTo(@NotNull DockerDeploymentConfiguration configuration) {
      configuration.setContextFolderPath(getValueToApply());
    }

    @Nullable
    public String getValueToApply() {
      File asShown = getValueAsShown();
      // Null means "use the default"; e.g. with Dockerfile "docker/Dockerfile" and text "docker"
      // nothing is saved, while text "." is saved as its stored path.
      return isDefaultValue(asShown) ? null : transformToPath(asShown);
    }

    public File getContextFolder() {
      // Empty text parses to null but still means default, so the default folder is returned
      // instead of the shown value.
      return hasDefaultValue() ? myDefaultFolder : getValueAsShown();
    }

    public void setDockerfile(@Nullable File dockerFile) {
      // Must be read before doSetDockerFile, since it compares against the old default: a folder
      // the user typed survives a Dockerfile change, while a default one follows the new
      // Dockerfile.
      boolean wasDefault = hasDefaultValue();
      doSetDockerFile(dockerFile);
      if (wasDefault) {
        resetToDefault();
      }
      refreshColor();
    }

    private void setContextFolderPath(@Nullable String folderPath) {
      File newValue = transformToFile(folderPath);
      // Blank or default input shows the default path as text rather than the raw stored string.
      if (isDefaultValue(newValue)) {
        resetToDefault();
      }
      else {
        setText(folderPath);
      }
      refreshColor();
    }

    private void doSetDockerFile(@Nullable File dockerFile) {
      myDefaultFolder = dockerFile == null ? null : dockerFile.getParentFile();
    }

    private void resetToDefault() {
      // With no Dockerfile the field is emptied, which still counts as default.
      String path = myDefaultFolder == null ? "" : transformToPath(myDefaultFolder);
      getTextField().setText(path);
    }

    private void refreshColor() {
      getTextField().setForeground(hasDefaultValue() ? UIUtil.getLabelDisabledForeground() : UIUtil.getLabelForeground());
    }

    /**
     * Applies the same rule straight to a configuration, without a UI: with no Dockerfile only a
     * blank context path is default; otherwise a blank path or the Dockerfile's parent directory
     * is.
     */
    public static boolean hasDefaultValue(@NotNull Project project, @NotNull DockerDeploymentConfiguration configuration) {
      String contextFolderPath = configuration.getContextFolderPath();
      File dockerFile = DockerDeploymentConfigurationUtilsKt.getSourceFile(project, configuration);
      if (dockerFile == null) {
        return StringUtil.isEmptyOrSpaces(contextFolderPath);
      }
      else {
        File contextFolder = transformToFile(project, contextFolderPath);
        return contextFolder == null || FileUtil.filesEqual(contextFolder, dockerFile.getParentFile());
      }
    }

    private boolean hasDefaultValue() {
      return isDefaultValue(getValueAsShown());
    }

    private boolean isDefaultValue(@Nullable File file) {
      // Empty text (a null file) always counts as default.
      return file == null || FileUtil.filesEqual(file, myDefaultFolder);
    }

    @Nullable
    private File transformToFile(@Nullable String path) {
      return transformToFile(myProject, path);
    }

    @Nullable
    private static File transformToFile(@NotNull Project project, @Nullable String path) {
      // Blank or whitespace-only text maps to null before resolving, so it counts as the default
      // and is never resolved against the project.
      return StringUtil.isEmptyOrSpaces(path) ? null : DockerDeploymentConfigurationUtilsKt.resolveFile(project, path);
    }

    @Nullable
    String transformToPath(@Nullable File file) {
      return file == null ? null : DockerDeploymentConfigurationUtilsKt.getPathToStore(myProject, file);
    }

    @Nullable
    private File getValueAsShown() {
      // Parses the current text on each call; no value is cached.
      return transformToFile(getText());
    }
  }
}
