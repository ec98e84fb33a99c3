package com.intellij.docker.deployment.ui;

import com.intellij.docker.DockerDeploymentConfiguration;
import com.intellij.docker.DockerDeploymentConfigurationUtilsKt;
import com.intellij.docker.DockerFileSearch;
import com.intellij.docker.i18n.DockerBundle;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.BrowseFolderRunnable;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.ui.TextComponentAccessor;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.event.DocumentListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Combo box for editing a variable path, such as the path to the Dockerfile.
 * <p>Starts with the list of predefined items, but allows the user to
 * browse to any given file (see {@link #addBrowseFolderActionListener}).
 * <p>Also associates itself with a {@link DockerDeploymentConfiguration} by implementing methods
 * for loading and applying resettings to the config.
 */
public final class DockerDeploymentSourcePathCombo extends ComboBox<String> {

    /* Actions run when the browse button of the editor is pressed */
    private final List<Runnable> myActionList = new CopyOnWriteArrayList<>();

    /**
     * Builds the combo with a single-file chooser and fills it with Dockerfiles found in the
     * project. The search finishes later, so the combo is returned before any predefined items
     * exist.
     */
    public static DockerDeploymentSourcePathCombo createAndFillForProject(@NotNull Project project) {
        DockerDeploymentSourcePathCombo result = new DockerDeploymentSourcePathCombo();
        result.addBrowseFolderActionListener(
                project,
                FileChooserDescriptorFactory.createSingleFileNoJarsDescriptor()
                        .withTitle(DockerBundle.message("DockerDeploymentSourcePathCombo.dialogTitle"))
                        .withDescription(DockerBundle.message("DockerDeploymentSourcePathCombo.dialogDescription"))
        );
        // Add well known Dockerfiles
        DockerFileSearch.getInstance().promiseDockerFiles(project)
                .onSuccess(files -> ApplicationManager.getApplication().invokeLater(() -> {
                    // Items are added on the UI thread through invokeLater; ModalityState.any()
                    // lets them arrive even while a modal settings dialog is open.
                    for (VirtualFile next : files) {
                        result.addPredefinedFile(project, next);
                    }
                }, ModalityState.any()));

        return result;
    }

    public DockerDeploymentSourcePathCombo() {
        // The browse button runs every registered action in order. The list is copy-on-write, so
        // adding a listener while an action runs does not disturb the loop.
        initBrowsableEditor(() -> myActionList.forEach(Runnable::run), null);
    }

    /**
     * Applies the path currently written in the UI to the given {@link DockerDeploymentConfiguration}
     */
    public void applyUiTo(@NotNull DockerDeploymentConfiguration configuration) {
        // The stored path uses system-independent separators, or is null when the editor holds no
        // item.
        configuration.setSourceFilePath(getValueToApply());
    }

    /**
     * Returns the text currently shown in the UI, for the configuration path.
     * <p>May be <code>null</code>. The path is returned in a format independent of the OS.
     */
    @Nullable
    public String getValueToApply() {
        // Reads the editor's text rather than the selected item, so a typed path that matches no
        // list entry is still applied.
        String displayPath = (String) getEditor().getItem();
        return displayPath == null ? null : FileUtil.toSystemIndependentName(displayPath);
    }

    /**
     * Update the combo UI page based on the path stored in the given {@link DockerDeploymentConfiguration}.
     */
    public void resetUiFrom(@NotNull DockerDeploymentConfiguration configuration) {
        resetUiFrom(configuration.getSourceFilePath());
    }

    /**
     * Update the combo UI page with the provided project-specific path text.
     * <p>If the value is <code>null</code> or blank, nothing is selected.
     */
    public void resetUiFrom(@Nullable String sourceFilePath) {
        // Null or blank input is turned into null, which clears the selection. Anything else gets
        // system-dependent separators, matching how the items are displayed.
        String sourcePath = Optional.ofNullable(sourceFilePath)
                .filter(path -> !StringUtil.isEmptyOrSpaces(path))
                .map(FileUtil::toSystemDependentName)
                .orElse(null);
        setSelectedItem(sourcePath);
    }

    /**
     * Assumes the combo editor is a JTextField; any other editor component would make this cast
     * fail.
     */
    public void addDocumentListener(@NotNull DocumentListener listener) {
        //get the text control with the getEditor().getEditorComponent() and register the listener.
        ((JTextField) getEditor().getEditorComponent()).getDocument().addDocumentListener(listener);
    }

    /**
     * Adds a new file entry to the field's UI.
     */
    public void addPredefinedFile(@NotNull Project project, @NotNull VirtualFile file) {
        String nextDisplayPath = getPathToDisplay(project, file);
        // Duplicates are not checked, so the same file added twice appears twice.
        addItem(nextDisplayPath);
    }

    /**
     * Adds an action listener for a file chooser dialog defined by the given descriptor.
     */
    public void addBrowseFolderActionListener(
            @NotNull Project project,
            @NotNull FileChooserDescriptor fileChooserDescriptor
    ) {
        BrowseFolderRunnable<JComboBox<String>> browseRunnable = new BrowseFolderRunnable<>(
                project,
                fileChooserDescriptor,
                this,
                TextComponentAccessor.STRING_COMBOBOX_WHOLE_TEXT
        ) {
            @Override
            protected @NotNull String chosenFileToResultingText(@NotNull VirtualFile chosenFile) {
                String pathToDisplay = getPathToDisplay(project, chosenFile);
                return pathToDisplay;
            }

            @Override
            protected @Nullable VirtualFile getInitialFile() {
                // Falls back to the project base directory when the text is blank or cannot be
                // resolved.
                VirtualFile defaultResult = project.getBaseDir();
                // If the current combo text points to a file, start from it.
                String currentValue = getComponentText();
                if (StringUtil.isEmptyOrSpaces(currentValue)) {
                    return defaultResult;
                }
                File ioFile = DockerDeploymentConfigurationUtilsKt.resolveFile(project, currentValue);
                if (ioFile == null) {
                    return defaultResult;
                }
                // This may return null if the resolved file does not exist on disk, and the
                // chooser then opens without a preselection.
                return LocalFileSystem.getInstance().findFileByIoFile(ioFile);
            }
        };
        myActionList.add(browseRunnable);
    }

    /**
     * Converts the chosen file to the path shown in the UI page, using
     * system-dependent separators.
     */
    public @NotNull @NlsSafe String getPathToDisplay(@NotNull Project project, @NotNull VirtualFile chosenFile) {
        // The stored form comes first, and only then are the separators converted for display. For
        // a project-relative store path such as "docker/Dockerfile", Windows shows
        // "docker\Dockerfile".
        String storeable = DockerDeploymentConfigurationUtilsKt.getPathToStore(project, VfsUtilCore.virtualToIoFile(chosenFile));
        String dependentPath = FileUtil.toSystemDependentName(storeable);
        return dependentPath;
    }
}
