// Stand-in for the IDE platform's FileSystemTreeImpl: a tree of files for a file chooser with selection and an OK action.
package com.intellij.openapi.fileChooser.ex;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileChooser.tree.FileTreeModel;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.treeStructure.Tree;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import java.util.ArrayList;
import java.util.List;

public class FileSystemTreeImpl implements Disposable {
  private final Project myProject;
  private final FileChooserDescriptor myDescriptor;
  private final Tree myTree;
  private final List<Runnable> myOkActions = new ArrayList<>();

  public FileSystemTreeImpl(@Nullable Project project, @NotNull FileChooserDescriptor descriptor) {
    this(project, descriptor, new Tree());
  }

  public FileSystemTreeImpl(@Nullable Project project, @NotNull FileChooserDescriptor descriptor, @NotNull Tree tree) {
    myProject = project;
    myDescriptor = descriptor;
    myTree = tree;
    myTree.setModel(createFileTreeModel(descriptor, tree));
  }

  protected @NotNull FileTreeModel createFileTreeModel(@NotNull FileChooserDescriptor descriptor, @NotNull Tree tree) {
    return new FileTreeModel(descriptor, null);
  }

  public @NotNull JTree getTree() {
    return myTree;
  }

  public @Nullable VirtualFile getSelectedFile() {
    VirtualFile[] files = getSelectedFiles();
    return files.length == 0 ? null : files[0];
  }

  public VirtualFile @NotNull [] getSelectedFiles() {
    TreePath[] paths = myTree.getSelectionPaths();
    if (paths == null) return VirtualFile.EMPTY_ARRAY;
    List<VirtualFile> files = new ArrayList<>();
    for (TreePath path : paths) {
      Object last = path.getLastPathComponent();
      Object value = last instanceof DefaultMutableTreeNode node ? node.getUserObject() : last;
      if (value instanceof VirtualFile file) files.add(file);
    }
    return files.toArray(VirtualFile.EMPTY_ARRAY);
  }

  /**
   * Actions are only stored here and nothing runs them, whereas the platform tree runs them on
   * double-click or Enter.
   */
  public void addOkAction(@NotNull Runnable action) {
    myOkActions.add(action);
  }

  public @NotNull FileChooserDescriptor getDescriptor() {
    return myDescriptor;
  }

  @Override
  public void dispose() {
  }
}
