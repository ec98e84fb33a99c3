/*
 * Shows a container's file system as a selectable tree and converts the chosen files into paths
 * inside the container. The constructor shows a loading spinner, fetches the root on a pooled
 * thread, then builds the tree in init on the event dispatch thread. The tree-dependent methods
 * (getTree, addOkAction, refresh and the selection getters) go through myFileSystemTree, which is
 * set only after init has run with a non-null root. Disposing marks the panel so that a late init
 * builds nothing, and the file system and tree are registered with the Disposer under this
 * chooser.
 */
package com.intellij.docker.view.details.container;

import com.intellij.docker.i18n.DockerBundle;
import com.intellij.docker.runtimes.DockerApplicationRuntime;
import com.intellij.docker.ui.utils.DockerUiUtilsKt;
import com.intellij.docker.vfs.DockerFileSystem;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileChooser.ex.FileSystemTreeImpl;
import com.intellij.openapi.fileChooser.tree.FileTreeModel;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.ScrollPaneFactory;
import com.intellij.ui.components.JBLoadingPanel;
import com.intellij.ui.components.JBPanelWithEmptyText;
import com.intellij.ui.treeStructure.Tree;
import com.intellij.util.IconUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JTree;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class DockerFileChooser extends JBPanelWithEmptyText implements Disposable {
  private final Project myProject;
  private final DockerFileSystem myFileSystem;
  private VirtualFile myRoot;
  private DockerFileSystemTree myFileSystemTree;
  /**
   * Set by dispose and read by init, so a root that arrives after disposal never builds a tree.
   */
  private volatile boolean myIsDisposed = false;
  /**
   * Number of refreshes started but not yet completed; the tree's busy indicator stays on while it
   * is above zero.
   */
  private int myBusyCounter;

  DockerFileChooser(@NotNull Project project,
                    @NotNull DockerApplicationRuntime applicationRuntime,
                    boolean multiSelectionEnabled,
                    @Nullable Runnable beforeTreeShown) {
    super(new BorderLayout());
    myProject = project;
    setBorder(JBUI.Borders.empty());
    withEmptyText(DockerBundle.message("DockerFileChooser.emptyText"));

    // Initialize the file system and loading panel.
    myFileSystem = new DockerFileSystem(applicationRuntime);
    Disposer.register(this, myFileSystem);
    // Passing this as the parent disposable ties the loading panel's lifetime to the chooser.
    JBLoadingPanel loadingPanel = new JBLoadingPanel(new BorderLayout(), this, 150);
    loadingPanel.setLoadingText(DockerBundle.message("DockerFileChooser.loadingText"));
    add(loadingPanel, BorderLayout.CENTER);
    loadingPanel.startLoading();
    // Get the root and continue initialization on EDT.
    ApplicationManager.getApplication().executeOnPooledThread(
      () -> {
        // Fetched off the event thread; the field is read by init, which is queued only after this
        // assignment.
        myRoot = myFileSystem.getRoot();
        ApplicationManager.getApplication().invokeLater(
          () -> init(loadingPanel,
                     multiSelectionEnabled,
                     beforeTreeShown));
      });
  }

  DockerFileSystem getFileSystem() {
    return myFileSystem;
  }

  private void init(@NotNull JBLoadingPanel loadingPanel, boolean multiSelectionEnabled, @Nullable Runnable beforeTreeShown) {
    // If the chooser was disposed while the root was loading, the UI is left untouched.
    if (myIsDisposed) return;
    loadingPanel.stopLoading();
    removeAll();

    // Bail out if the root could not be fetched.
    if (myRoot == null) {
      // With no root, the panel stays empty so its empty text shows; repaint is needed because
      // removeAll alone does not redraw.
      repaint();
      return;
    }

    // The descriptor restricts the tree to the container root and allows multiple selection only
    // when requested.
    myFileSystemTree = new DockerFileSystemTree(myProject, new OurFileChooserDescriptor(myRoot, multiSelectionEnabled));

    JPanel p = new JPanel(new BorderLayout());
    add(p, BorderLayout.NORTH);

    add(DockerUiUtilsKt.withBorder(ScrollPaneFactory.createScrollPane(getTree()), JBUI.insetsRight(1)), BorderLayout.CENTER);
    // The tree is disposed together with the chooser.
    Disposer.register(this, myFileSystemTree);
    // Runs after the tree is in place, so the callback can use getTree and the selection methods.
    if (beforeTreeShown != null) beforeTreeShown.run();
  }

  @Override
  public void dispose() {
    myIsDisposed = true;
  }

  public JTree getTree() {
    return myFileSystemTree.getTree();
  }

  public void addOkAction(@NotNull Runnable action) {
    myFileSystemTree.addOkAction(action);
  }

  /**
   * Overlapping calls share one busy indicator. For example, two calls raise the counter to 2, the
   * first completion drops it to 1 and keeps the indicator on, and only the second turns it off.
   */
  public void refresh() {
    Tree tree = (Tree)getTree();
    tree.setPaintBusy(true);
    myBusyCounter++;
    // The completion callback is moved to the event thread, so the counter and the tree are
    // updated there.
    myFileSystem.refresh(true, () -> ApplicationManager.getApplication().invokeLater(() -> {
      myBusyCounter--;
      if (myBusyCounter == 0) {
        tree.setPaintBusy(false);
      }
    }));
  }

  public @NotNull RefreshAction createRefreshAction() {
    return new RefreshAction();
  }

  @Nullable
  public VirtualFile getSelectedFile() {
    return myFileSystemTree.getSelectedFile();
  }

  public VirtualFile @NotNull [] getSelectedFiles() {
    return myFileSystemTree.getSelectedFiles();
  }

  @Nullable
  public String getSelectedPath() {
    VirtualFile file = getSelectedFile();
    // Returns null when nothing is selected; otherwise the selected file is converted to its path
    // inside the container.
    return file == null ? null : myFileSystem.getPathInsideContainer(file);
  }

  @NotNull
  public List<String> getSelectedPaths() {
    // Returns one container path per selected file, in the order getSelectedFiles returns them.
    return ContainerUtil.map(getSelectedFiles(), myFileSystem::getPathInsideContainer);
  }

  @NotNull
  public String getSanitizedContainerName() {
    return myFileSystem.getSanitizedContainerName();
  }

  private static class OurFileChooserDescriptor extends FileChooserDescriptor {

    OurFileChooserDescriptor(@NotNull VirtualFile root, boolean multiSelectionEnabled) {
      // Files, folders and archives can all be chosen as plain files, and archive contents are not
      // browsed.
      super(
        true /*chooseFiles*/,
        true /*chooseFolders*/,
        true /*chooseJars*/,
        true /*chooseJarsAsFiles*/,
        false /*chooseJarContents*/,
        multiSelectionEnabled /*chooseMultiple*/
      );

      withRoots(root);
      // Hidden files are shown in the tree.
      withShowHiddenFiles(true);
    }

    @Override
    public Icon getIcon(VirtualFile file) {
      // The file's own icon is passed through the descriptor's dressIcon.
      return dressIcon(file, IconUtil.getIcon(file, 0, null));
    }
  }

  private static class DockerFileSystemTree extends FileSystemTreeImpl {

    private DockerFileSystemTree(@NotNull Project project, @NotNull FileChooserDescriptor descriptor) {
      super(project, descriptor);
    }

    @NotNull
    @Override
    protected FileTreeModel createFileTreeModel(@NotNull FileChooserDescriptor descriptor, @NotNull Tree tree) {
      // Replaces the default model creation; the given tree argument is not used.
      return new FileTreeModel(descriptor, null);
    }
  }

  public class RefreshAction extends DumbAwareAction {

    RefreshAction() {
      super(
        DockerBundle.messagePointer("DockerFileChooser.RefreshAction.text"),
        DockerBundle.messagePointer("DockerFileChooser.RefreshAction.description"),
        AllIcons.Actions.Refresh
      );
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      // Uses the same counted refresh as direct calls, so the busy indicator stays consistent.
      refresh();
    }
  }
}
