/*
 * Provides a read-only field that shows Docker port bindings as command-line text and opens a
 * table dialog to edit them. Each click builds a BindingsDialogBase around a new
 * PortBindingsTable. That table's model has four columns, and each column is bound through a
 * getter and setter pair to a binding's host port, container port, protocol and host IP. In the
 * field itself, each binding is shown through its toCommandLineString form.
 */
package com.intellij.docker.deployment.ui;

import com.intellij.docker.agent.settings.DockerPortBindingImpl;
import com.intellij.docker.i18n.DockerBundle;
import com.intellij.util.ui.AbstractTableCellEditor;
import com.intellij.util.ui.ListTableModel;

import javax.swing.table.TableCellEditor;

import org.jetbrains.annotations.NotNull;

class DockerPortBindingsField extends DockerBindingsFieldBase<DockerPortBindingImpl> {
  /**
   * A default-constructed binding that serves only as the reference for empty rows; any row equal
   * to it counts as empty.
   */
  private static final DockerPortBindingImpl EMPTY = new DockerPortBindingImpl();

  DockerPortBindingsField() {
    // Every action opens a new dialog with a new table, so no table state carries over from one
    // opening to the next.
    addActionListener(e -> showDialog());
    // Typing directly into the field is turned off, which leaves the dialog as the way to change
    // bindings.
    setEditable(false);
  }

  private void showDialog() {
    BindingsDialogBase<DockerPortBindingImpl> dialog = new BindingsDialogBase<>(this, new PortBindingsTable());
    dialog.setTitle(DockerBundle.message("DockerPortBindingsField.dialogTitle"));
    dialog.setEmptyText(DockerBundle.message("DockerPortBindingsField.dialogEmptyText"));
    dialog.show();
  }

  @Override
  protected String stringify(@NotNull DockerPortBindingImpl binding) {
    return binding.toCommandLineString();
  }

  private static class PortBindingsTable extends BindingsTableBase<DockerPortBindingImpl> {
    /**
     * A single combo editor limited to the two protocol names; because it is static, every row of
     * every table shares it.
     */
    private static final AbstractTableCellEditor PROTOCOL_EDITOR = newComboEditor("tcp", "udp");

    protected ListTableModel<DockerPortBindingImpl> createListModel() {
      IntegerColumnBase<DockerPortBindingImpl> hostPort =
        new IntegerColumnBase<>(DockerBundle.message("DockerPortBindingsField.PortBindingsTable.hostPort"),
                                DockerPortBindingImpl::getHostPort,
                                DockerPortBindingImpl::setHostPort) {
          @Override
          public String getPreferredStringValue() {
            // Sample text for the column: a range of two five-digit ports, about the widest form a
            // host port entry takes.
            return "65534-65535";
          }
        };

      IntegerColumnBase<DockerPortBindingImpl> containerPort =
        new IntegerColumnBase<>(DockerBundle.message("DockerPortBindingsField.PortBindingsTable.containerPort"),
                                DockerPortBindingImpl::getContainerPort,
                                DockerPortBindingImpl::setContainerPort,
                                false) {
          @Override
          public String getPreferredStringValue() {
            // Same range sample as the host port column, since container ports use the same
            // notation.
            return "65534-65535";
          }
        };

      StringColumnBase<DockerPortBindingImpl> protocol =
        new StringColumnBase<>(DockerBundle.message("DockerPortBindingsField.PortBindingsTable.protocol"),
                               DockerPortBindingImpl::getProtocol,
                               DockerPortBindingImpl::setProtocol) {

          @NotNull
          @Override
          public TableCellEditor getEditor(DockerPortBindingImpl binding) {
            return PROTOCOL_EDITOR;
          }

          @Override
          public String getPreferredStringValue() {
            // The default protocol name, also one of the two choices the combo editor offers.
            return "tcp";
          }
        };

      StringColumnBase<DockerPortBindingImpl> hostIp =
        new StringColumnBase<>(DockerBundle.message("DockerPortBindingsField.PortBindingsTable.hostIP"),
                               DockerPortBindingImpl::getHostIp,
                               DockerPortBindingImpl::setHostIp) {
          @Override
          public String getPreferredStringValue() {
            // Sample in the longest dotted IPv4 form, fifteen characters.
            return "255.255.255.255";
          }
        };

      return new ListTableModel<>(hostPort, containerPort, protocol, hostIp);
    }

    @Override
    protected DockerPortBindingImpl createElement() {
      return new DockerPortBindingImpl();
    }

    @Override
    protected boolean isEmpty(DockerPortBindingImpl element) {
      // Relies on DockerPortBindingImpl.equals: a row whose fields all match a fresh instance
      // counts as empty.
      return EMPTY.equals(element);
    }

    @Override
    protected DockerPortBindingImpl cloneElement(DockerPortBindingImpl variable) {
      // Uses the copy constructor, so the returned row is a separate object from the one passed
      // in.
      return new DockerPortBindingImpl(variable);
    }

    @Override
    protected boolean canDeleteElement(DockerPortBindingImpl selection) {
      // No row is protected, so every binding can be removed.
      return true;
    }
  }
}
