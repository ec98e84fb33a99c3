// Stand-in for the IDE platform's CheckboxTree: a checkbox tree with a renderer made of a check box and coloured text.
package com.intellij.ui;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;
import java.awt.BorderLayout;
import java.awt.Component;

public class CheckboxTree extends CheckboxTreeBase {
  public CheckboxTree(CheckboxTreeCellRenderer cellRenderer, CheckedTreeNode root, CheckPolicy checkPolicy) {
    super(root, checkPolicy);
    setCellRenderer(cellRenderer);
  }

  public abstract static class CheckboxTreeCellRenderer extends JPanel implements TreeCellRenderer {
    protected final ColoredTreeCellRenderer myTextRenderer;
    public final JCheckBox myCheckbox = new JCheckBox();

    /**
     * usePartialStatusForParentNodes is ignored here.
     */
    public CheckboxTreeCellRenderer(boolean opaque, boolean usePartialStatusForParentNodes) {
      super(new BorderLayout());
      setOpaque(opaque);
      myTextRenderer = new ColoredTreeCellRenderer() {
        @Override
        public void customizeCellRenderer(JTree tree, Object value, boolean selected, boolean expanded,
                                          boolean leaf, int row, boolean hasFocus) {
        }
      };
      add(myCheckbox, BorderLayout.WEST);
      add(myTextRenderer, BorderLayout.CENTER);
    }

    public ColoredTreeCellRenderer getTextRenderer() {
      return myTextRenderer;
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
                                                  boolean leaf, int row, boolean hasFocus) {
      myTextRenderer.clear();
      if (value instanceof CheckedTreeNode) {
        // Only the checked flag is copied; the platform renderer also shows the node's enabled and
        // partial states.
        myCheckbox.setSelected(((CheckedTreeNode)value).isChecked());
      }
      customizeRenderer(tree, value, selected, expanded, leaf, row, hasFocus);
      return this;
    }

    public void customizeRenderer(JTree tree, Object value, boolean selected, boolean expanded,
                                  boolean leaf, int row, boolean hasFocus) {
    }
  }
}
