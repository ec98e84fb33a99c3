// Stand-in for the IDE platform's FileTreeModel: the tree model of a file chooser, starting from the descriptor's roots.
package com.intellij.openapi.fileChooser.tree;

import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class FileTreeModel extends DefaultTreeModel {
  private final FileChooserDescriptor myDescriptor;

  public FileTreeModel(@NotNull FileChooserDescriptor descriptor, @Nullable Object refresher) {
    super(new DefaultMutableTreeNode());
    myDescriptor = descriptor;
    DefaultMutableTreeNode root = (DefaultMutableTreeNode)getRoot();
    for (VirtualFile file : descriptor.getRoots()) root.add(new DefaultMutableTreeNode(file));
  }

  public @NotNull FileChooserDescriptor getDescriptor() {
    return myDescriptor;
  }
}
