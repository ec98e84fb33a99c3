/*
 * A Swing panel that wraps a DockerFileChooser showing a container's file tree, and adds a side
 * toolbar and a context menu once the chooser calls back into init. Download copies the selected
 * remote paths into a per-container folder under the Docker scratch root in a background task,
 * then reveals the first selected path in the Project view. View in editor opens the selected
 * entries only when none is a directory. Open Project, shown only in internal mode, opens one
 * selected directory as a project through the container runtime. The panel is disposed with the
 * runtime and the chooser with the panel, and the disposed flag keeps a late init from building
 * any UI.
 */
package com.intellij.docker.view.details.container;

import com.intellij.docker.DockerRootType;
import com.intellij.docker.i18n.DockerBundle;
import com.intellij.docker.ijent.OpenProjectKt;
import com.intellij.docker.runtimes.DockerApplicationRuntime;
import com.intellij.docker.utils.RemoteDockerRuntimeUtil;
import com.intellij.icons.AllIcons;
import com.intellij.ide.CommonActionsManager;
import com.intellij.ide.DefaultTreeExpander;
import com.intellij.ide.projectView.ProjectView;
import com.intellij.ide.projectView.impl.ProjectViewPane;
import com.intellij.ide.scratch.ScratchFileService;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.newvfs.impl.VirtualDirectoryImpl;
import com.intellij.openapi.wm.ToolWindowId;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.remoteServer.util.ServerRuntimeException;
import com.intellij.ui.PopupHandler;
import com.intellij.util.OpenSourceUtil;
import com.intellij.util.containers.ContainerUtil;

import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import javax.swing.JPanel;
import javax.swing.JTree;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DockerContainerBrowser extends JPanel implements Disposable {
  private static final String TOOLBAR_PLACE = "DockerContainerBrowser#Toolbar";
  private static final String POPUP_PLACE = "DockerContainerBrowser#Popup";

  private static final Logger LOG = Logger.getInstance(DockerContainerBrowser.class);
  private final Project myProject;
  private final DockerApplicationRuntime myContainerRuntime;
  private final DockerFileChooser myFileChooser;
  /**
   * Written by dispose and read by init; volatile makes the write visible even if init runs on a
   * different thread.
   */
  private volatile boolean myIsDisposed = false;

  public DockerContainerBrowser(@NotNull Project project,
                                @NotNull DockerApplicationRuntime containerRuntime) {
    super(new BorderLayout());
    myProject = project;
    myContainerRuntime = containerRuntime;
    // init is passed as a callback, so the toolbar, popup menu and OK action exist only after the
    // chooser invokes it.
    myFileChooser = new DockerFileChooser(myProject, myContainerRuntime, true, this::init);
    add(myFileChooser, BorderLayout.CENTER);

    // The panel is disposed when the runtime is, and the chooser when the panel is, so disposing
    // the runtime tears down both.
    Disposer.register(containerRuntime, this);
    Disposer.register(this, myFileChooser);
  }

  private void init() {
    // The chooser may call back after the panel has been disposed; building the toolbar then would
    // attach UI to a dead component.
    if (myIsDisposed) {
      return;
    }

    JTree tree = myFileChooser.getTree();
    var downloadAction = new DownloadAction();
    var viewInEditorAction = new ViewInEditorAction();
    var openProjectAction = new OpenProjectAction();

    DefaultActionGroup treeActionGroup = new DefaultActionGroup(
      myFileChooser.createRefreshAction(),
      CommonActionsManager.getInstance().createCollapseAllAction(new DefaultTreeExpander(tree), tree),
      new Separator(),
      downloadAction,
      viewInEditorAction
    );

    // The false argument builds a vertical toolbar, which matches its placement on the EAST edge.
    ActionToolbar toolbar = ActionManager.getInstance().createActionToolbar(TOOLBAR_PLACE, treeActionGroup, false);
    // Actions take their data context from the tree, so their update methods see its current
    // selection.
    toolbar.setTargetComponent(tree);

    // The popup adds Open Project, which the toolbar does not offer.
    DefaultActionGroup popupActionGroup = new DefaultActionGroup(
      downloadAction,
      viewInEditorAction,
      openProjectAction
    );
    PopupHandler.installPopupMenu(tree, popupActionGroup, POPUP_PLACE);

    // The chooser's OK action reuses viewInEditor, which does nothing unless every selected entry
    // is a plain file.
    myFileChooser.addOkAction(this::viewInEditor);

    add(toolbar.getComponent(), BorderLayout.EAST);
  }

  @Override
  public void dispose() {
    myIsDisposed = true;
  }

  private boolean hasSelectedFiles() {
    return myFileChooser.getSelectedFiles().length > 0;
  }

  private void download() {
    List<String> selectedPaths = myFileChooser.getSelectedPaths();
    // The paths are read here, before the task starts, so a later change of selection cannot
    // affect a download already queued.
    if (selectedPaths.isEmpty()) return;
    Task.Backgroundable downloadInBackground =
      new Task.Backgroundable(myProject, DockerBundle.message("DockerContainerBrowser.downloadTask.title"), false) {
        @Override
        public void run(@NotNull ProgressIndicator indicator) {
          download(selectedPaths);
        }
      };

    ProgressManager.getInstance().run(downloadInBackground);
  }

  /**
   * Downloads remote files to local system and selects the first downloaded file in the project tree.
   */
  private void download(@NotNull List<String> selectedPaths) {
    // Keeps only the topmost selected paths, so a folder and a file inside it are not both copied;
    // selecting /app/src, then /app, then /var leaves [/app, /var], because /app removes /app/src.
    // Appending "/" keeps /application from counting as a child of /app.
    List<String> sourcePaths = new LinkedList<>();

    // Discard children paths; only keep parents
    for (String selectedPath : selectedPaths) {
      var addToSource = true;
      for (var sourcePathsIterator = sourcePaths.iterator(); sourcePathsIterator.hasNext(); ) {
        String sourcePath = sourcePathsIterator.next();
        if (selectedPath.startsWith(sourcePath + "/")) {
          // selectedPath is a child of sourcePath
          addToSource = false;
          break;
        }
        else if (sourcePath.startsWith(selectedPath + "/")) {
          // selectedPath is a parent of current sourcePath being
          // processed.
          sourcePathsIterator.remove();
        }
      }

      if (addToSource) {
        sourcePaths.add(selectedPath);
      }
    }

    // Per-path failures are only logged, so this always returns the target folder even if nothing
    // was copied.
    File targetDirectory = doDownload(sourcePaths);
    LocalFileSystem localFileSystem = LocalFileSystem.getInstance();
    // The first selected path may lie inside a copied parent folder; since the copies mirror
    // container paths, it still resolves under the target folder, or gives null if it was never
    // written.
    VirtualFile targetFile = getTargetFile(localFileSystem, targetDirectory, selectedPaths.get(0));

    if (targetFile != null) {
      // Tool window and Project view calls are UI work, so they are posted from the background
      // task to the event dispatch thread.
      ApplicationManager.getApplication().invokeLater(() -> {
        // Throws if the project has no Project tool window; selection happens only after the
        // window is activated.
        Objects.requireNonNull(ToolWindowManager.getInstance(myProject).getToolWindow(ToolWindowId.PROJECT_VIEW)).activate(() -> {
          ProjectView projectView = ProjectView.getInstance(myProject);
          projectView.changeView(ProjectViewPane.ID);
          projectView.select(null, targetFile, true);
        });
      });
    }
  }

  @NotNull
  private File doDownload(@NotNull List<String> sourcePaths) {
    // The target is the Docker scratch root plus the chooser's sanitized container name, so each
    // container gets its own folder.
    File targetDirectory = new File(FileUtil.toSystemDependentName(ScratchFileService
                                                                     .getInstance().getRootPath(DockerRootType.getInstance())
                                                                   + "/" + myFileChooser.getSanitizedContainerName()));
    for (String sourcePath : sourcePaths) {
      download(sourcePath, targetDirectory);
    }
    // The true argument runs the refresh asynchronously; getTargetFile separately refreshes the
    // one file it needs.
    VirtualFileManager.getInstance().refreshWithoutFileWatcher(true);
    return targetDirectory;
  }

  /**
   * @param targetDirectory directory to download file into
   */
  private void download(@NotNull String sourcePath, @NotNull File targetDirectory) {
    try {
      // toRelativeLocalPath maps each remote path to a location under targetDirectory.
      RemoteDockerRuntimeUtil.download(myContainerRuntime.getAgentContainer(), sourcePath, targetDirectory, DockerContainerBrowser::toRelativeLocalPath,
                                       null, null);
    }
    catch (IOException | ServerRuntimeException ex) {
      // Failures are logged at debug level and skipped, so the remaining paths are still
      // downloaded.
      LOG.debug(ex);
    }
  }

  @NotNull
  private static String toRelativeLocalPath(@NotNull String remotePath) {
    // Drops the first character, expecting an absolute path: "/etc/hosts" becomes "etc/hosts" (on
    // Windows "etc\hosts"), so the file lands at targetDirectory/etc/hosts.
    return FileUtil.toSystemDependentName(remotePath.substring(1));
  }

  @Nullable
  private static VirtualFile getTargetFile(@NotNull LocalFileSystem localFileSystem,
                                           @NotNull File targetDirectory,
                                           @NotNull String sourcePath) {
    return localFileSystem.refreshAndFindFileByIoFile(new File(targetDirectory, toRelativeLocalPath(sourcePath)));
  }

  private boolean hasOnlyFilesSelected() {
    return hasOnlyFilesSelected(myFileChooser.getSelectedFiles());
  }

  /**
   * An empty selection gives false, so actions that need plain files stay disabled when nothing is
   * selected.
   */
  private static boolean hasOnlyFilesSelected(VirtualFile @NotNull [] selectedFiles) {
    if (selectedFiles.length <= 0) {
      return false;
    }

    for (VirtualFile selectedFile : selectedFiles) {
      if (selectedFile.isDirectory()) {
        return false;
      }
    }

    return true;
  }

  private void viewInEditor() {
    VirtualFile[] selectedFiles = myFileChooser.getSelectedFiles();

    if (hasOnlyFilesSelected(selectedFiles)) {
      // Each selected file gets its own descriptor, so all of them are opened together.
      OpenSourceUtil.navigate(true, true, ContainerUtil.map(selectedFiles, selectedFile -> new OpenFileDescriptor(myProject, selectedFile)));
    }
  }

  private VirtualDirectoryImpl getSelectedDirectory() {
    VirtualFile[] selectedFiles = myFileChooser.getSelectedFiles();
    // Returns null for an empty selection, for more than one entry, or for a single entry that is
    // not a directory.
    if (selectedFiles.length == 1 && selectedFiles[0].isDirectory()) {
      return (VirtualDirectoryImpl)selectedFiles[0];
    }
    return null;
  }

  private class DownloadAction extends DumbAwareAction {
    DownloadAction() {
      super(DockerBundle.messagePointer("DockerContainerBrowser.DownloadAction.text"),
            DockerBundle.messagePointer("DockerContainerBrowser.DownloadAction.description"), AllIcons.Actions.Download);
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      // Any selected entry, file or directory, can be downloaded.
      e.getPresentation().setEnabled(hasSelectedFiles());
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      // update reads the Swing tree's selection, so it runs on the event dispatch thread.
      return ActionUpdateThread.EDT;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      download();
    }
  }

  private class ViewInEditorAction extends DumbAwareAction {
    ViewInEditorAction() {
      super(DockerBundle.messagePointer("DockerContainerBrowser.ViewInEditorAction.text"),
            DockerBundle.messagePointer("DockerContainerBrowser.ViewInEditorAction.description"), AllIcons.Actions.Preview);
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      e.getPresentation().setEnabled(hasOnlyFilesSelected());
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      return ActionUpdateThread.EDT;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      viewInEditor();
    }
  }

  private class OpenProjectAction extends DumbAwareAction {
    OpenProjectAction() {
      super(DockerBundle.message("Docker.openProject.title"));
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      VirtualDirectoryImpl selectedDirectory = getSelectedDirectory();
      if (selectedDirectory == null) {
        return;
      }
      // Converts the chooser's virtual directory into its path inside the container, which is what
      // the runtime needs to open it as a project.
      String pathInsideContainer = myFileChooser.getFileSystem().getPathInsideContainer(selectedDirectory);

      OpenProjectKt.openProjectUnderModalProgress(myContainerRuntime, pathInsideContainer);
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      return ActionUpdateThread.EDT;
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      // Hidden, not just disabled, outside internal mode or unless exactly one directory is
      // selected.
      e.getPresentation().setEnabledAndVisible(ApplicationManager.getApplication().isInternal() && getSelectedDirectory() != null);
    }
  }
}
