// Stand-in for the IDE platform's MasterDetailsComponent: a settings page with a tree of named items and the selected item's page.
package com.intellij.openapi.ui;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.ui.treeStructure.Tree;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class MasterDetailsComponent implements Configurable {
  protected final MyNode myRoot = new MyNode(null);
  protected Tree myTree = new Tree(new DefaultTreeModel(myRoot));
  protected final Runnable TREE_UPDATER = () -> ((DefaultTreeModel)myTree.getModel()).reload();
  private final Set<NamedConfigurable<?>> myInitializedConfigurables = new HashSet<>();
  private final JPanel myDetails = new JPanel(new BorderLayout());
  private JPanel myWholePanel;

  protected MasterDetailsComponent() {
  }

  protected void initTree() {
    myTree.setRootVisible(false);
    myTree.addTreeSelectionListener(e -> updateSelection());
  }

  protected void initUi() {
  }

  protected String getEmptySelectionString() {
    return null;
  }

  protected void processRemovedItems() {
  }

  protected boolean wasObjectStored(Object editableObject) {
    return false;
  }

  protected List<AnAction> createActions(boolean fromPopup) {
    return null;
  }

  /**
   * Only the tree and the details panel are laid out here, so createActions and
   * getEmptySelectionString are never used; the platform class also builds a toolbar from
   * createActions and shows the empty-selection text.
   */
  @Override
  public JComponent createComponent() {
    if (myWholePanel == null) {
      initUi();
      myWholePanel = new JPanel(new BorderLayout());
      myWholePanel.add(myTree, BorderLayout.WEST);
      myWholePanel.add(myDetails, BorderLayout.CENTER);
    }
    return myWholePanel;
  }

  private void updateSelection() {
    myDetails.removeAll();
    MyNode node = getSelectedNode();
    if (node != null && node.getConfigurable() != null) {
      JComponent component = node.getConfigurable().createComponent();
      if (myInitializedConfigurables.add(node.getConfigurable())) node.getConfigurable().reset();
      if (component != null) myDetails.add(component, BorderLayout.CENTER);
    }
    myDetails.revalidate();
    myDetails.repaint();
  }

  private MyNode getSelectedNode() {
    TreePath path = myTree.getSelectionPath();
    return path != null && path.getLastPathComponent() instanceof MyNode node ? node : null;
  }

  public Object getSelectedObject() {
    MyNode node = getSelectedNode();
    return node != null && node.getConfigurable() != null ? node.getConfigurable().getEditableObject() : null;
  }

  public boolean isInitialized(NamedConfigurable<?> configurable) {
    return myInitializedConfigurables.contains(configurable);
  }

  private List<NamedConfigurable<?>> configurables() {
    List<NamedConfigurable<?>> result = new ArrayList<>();
    for (int i = 0; i < myRoot.getChildCount(); i++) {
      if (myRoot.getChildAt(i) instanceof MyNode node && node.getConfigurable() != null) result.add(node.getConfigurable());
    }
    return result;
  }

  /**
   * Deleting nodes never makes the page modified here, because wasObjectStored is not consulted;
   * the platform class reports a change after a stored item is removed.
   */
  @Override
  public boolean isModified() {
    for (NamedConfigurable<?> configurable : configurables()) {
      if (isInitialized(configurable) && configurable.isModified()) return true;
    }
    return false;
  }

  @Override
  public void apply() throws ConfigurationException {
    processRemovedItems();
    for (NamedConfigurable<?> configurable : configurables()) {
      if (isInitialized(configurable) && configurable.isModified()) configurable.apply();
    }
  }

  @Override
  public void reset() {
    myInitializedConfigurables.clear();
    ((DefaultTreeModel)myTree.getModel()).reload();
    updateSelection();
  }

  @Override
  public void disposeUIResources() {
    for (NamedConfigurable<?> configurable : configurables()) {
      configurable.disposeUIResources();
    }
    myInitializedConfigurables.clear();
    myWholePanel = null;
  }

  protected void addNode(MyNode nodeToAdd, MyNode parent) {
    parent.add(nodeToAdd);
    ((DefaultTreeModel)myTree.getModel()).reload(parent);
  }

  protected void removeNodes(List<? extends MyNode> nodes) {
    for (MyNode node : nodes) {
      if (node.getParent() != null) ((DefaultMutableTreeNode)node.getParent()).remove(node);
    }
    ((DefaultTreeModel)myTree.getModel()).reload();
    updateSelection();
  }

  public void selectNodeInTree(DefaultMutableTreeNode node) {
    if (node != null) myTree.setSelectionPath(new TreePath(node.getPath()));
  }

  public void selectNodeInTree(String displayName) {
    for (int i = 0; i < myRoot.getChildCount(); i++) {
      if (myRoot.getChildAt(i) instanceof MyNode node && displayName != null && displayName.equals(node.getDisplayName())) {
        selectNodeInTree(node);
        return;
      }
    }
  }

  public static class MyNode extends DefaultMutableTreeNode {
    public MyNode(NamedConfigurable<?> configurable) {
      super(configurable);
    }

    @SuppressWarnings("rawtypes")
    public NamedConfigurable getConfigurable() {
      return (NamedConfigurable)getUserObject();
    }

    public String getDisplayName() {
      NamedConfigurable<?> configurable = getConfigurable();
      return configurable != null ? configurable.getDisplayName() : null;
    }
  }

  public class MyDeleteAction extends AnAction {
    public MyDeleteAction() {
    }

    /**
     * The condition is ignored, so it never disables the action; in the platform class it decides
     * when the action is available.
     */
    public MyDeleteAction(Object availableCondition) {
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
      MyNode node = getSelectedNode();
      if (node != null) removeNodes(Collections.singletonList(node));
    }
  }
}
