// Stand-in for the IDE platform's FileTreeModel: the tree model of a file chooser, starting from the descriptor's roots; a folder's
// children (those the descriptor shows, by name) are read from its VirtualFile when first asked for.
package com.intellij.openapi.fileChooser.tree;

import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Folders load their visible children, sorted by name, on the calling thread the first time they
 * are counted or fetched. Unlike the platform model, this stub ignores the refresher, so later
 * changes on disk never show.
 */
public class FileTreeModel extends DefaultTreeModel {
  private final FileChooserDescriptor myDescriptor;

  public FileTreeModel(@NotNull FileChooserDescriptor descriptor, @Nullable Object refresher) {
    super(new DefaultMutableTreeNode());
    myDescriptor = descriptor;
    DefaultMutableTreeNode root = (DefaultMutableTreeNode)getRoot();
    for (VirtualFile file : descriptor.getRoots()) root.add(new FileNode(file));
  }

  public @NotNull FileChooserDescriptor getDescriptor() {
    return myDescriptor;
  }

  private final class FileNode extends DefaultMutableTreeNode {
    private boolean myLoaded;

    FileNode(VirtualFile file) {
      super(file, file.isDirectory());
    }

    private void load() {
      if (myLoaded) return;
      myLoaded = true;
      VirtualFile file = (VirtualFile)getUserObject();
      VirtualFile[] children = file.isDirectory() ? file.getChildren() : null;
      if (children == null) return;
      Arrays.stream(children)
        .filter(child -> myDescriptor.isFileVisible(child, true))
        .sorted(Comparator.comparing(VirtualFile::getName))
        .forEach(child -> add(new FileNode(child)));
    }

    @Override
    public int getChildCount() {
      load();
      return super.getChildCount();
    }

    @Override
    public javax.swing.tree.TreeNode getChildAt(int index) {
      load();
      return super.getChildAt(index);
    }

    @Override
    public boolean isLeaf() {
      return !getAllowsChildren();
    }
  }
}
