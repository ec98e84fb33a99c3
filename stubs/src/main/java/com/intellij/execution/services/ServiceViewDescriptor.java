// Stand-in for the IDE platform's ServiceViewDescriptor: how a Services view node is shown and what it offers.
package com.intellij.execution.services;

import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.pom.Navigatable;

import javax.swing.JComponent;
import java.awt.event.MouseEvent;
import java.util.List;

public interface ServiceViewDescriptor {
  ItemPresentation getPresentation();

  default ItemPresentation getCustomPresentation(ServiceViewOptions options, ServiceViewItemState state) { return getPresentation(); }

  default String getId() { return null; }

  default JComponent getContentComponent() { return null; }

  default ActionGroup getToolbarActions() { return null; }

  default ActionGroup getPopupActions() { return null; }

  default DataProvider getDataProvider() { return null; }

  default void onNodeSelected(List<?> selectedServices) { }

  default boolean handleDoubleClick(MouseEvent event) { return false; }

  default Navigatable getNavigatable() { return null; }

  default Runnable getRemover() { return null; }
}
