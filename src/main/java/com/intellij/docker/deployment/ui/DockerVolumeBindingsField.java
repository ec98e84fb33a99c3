/*
 * Provides a read-only field that lists Docker volume bindings separated by two spaces, with a
 * dialog that edits them as table rows. The table has host path, container path and read-only
 * columns. Editing a host path cell opens a DockerHostPathField with a folder chooser tied to the
 * project. An optional sample host path, set through withSampleHostPath, becomes the host column's
 * preferred value.
 */
package com.intellij.docker.deployment.ui;

import com.intellij.docker.agent.settings.DockerVolumeBindingImpl;
import com.intellij.docker.i18n.DockerBundle;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.project.Project;
import com.intellij.util.ui.CellEditorComponentWithBrowseButton;
import com.intellij.util.ui.ListTableModel;
import com.intellij.util.ui.LocalPathCellEditor;

import java.awt.Component;
import java.util.List;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class DockerVolumeBindingsField extends DockerBindingsFieldBase<DockerVolumeBindingImpl> {
  /**
   * May stay null; it is read each time the source column asks for its preferred value.
   */
  private String mySampleHostPath;
  private final Project myProject;

  DockerVolumeBindingsField(Project project) {
    myProject = project;
    addActionListener(e -> showDialog());
    setEditable(false);
  }

  /**
   * Returns this so the call can be chained straight after the constructor.
   */
  public DockerVolumeBindingsField withSampleHostPath(@Nullable String sampleHostPath) {
    mySampleHostPath = sampleHostPath;
    return this;
  }

  private void showDialog() {
    // A new table is built for each opening, so the table picks up the latest sample host path.
    BindingsDialogBase<DockerVolumeBindingImpl> dialog = new BindingsDialogBase<>(this, new VolumeBindingsTable());
    dialog.setTitle(DockerBundle.message("DockerVolumeBindingsField.dialogTitle"));
    dialog.setEmptyText(DockerBundle.message("DockerVolumeBindingsField.dialogEmptyText"));
    dialog.show();
  }

  @Override
  protected String stringify(@NotNull DockerVolumeBindingImpl binding) {
    return binding.toCommandLineString();
  }

  @Override
  protected String stringifyAll(@NotNull List<DockerVolumeBindingImpl> list) {
    // Passes two spaces as the separator placed between bindings.
    return super.stringifyAll(list, "  ");
  }

  /**
   * An inner class rather than a static one, so the column code can read mySampleHostPath from the
   * enclosing field.
   */
  private class VolumeBindingsTable extends BindingsTableBase<DockerVolumeBindingImpl> {
    /**
     * A default binding held per table; it is the reference for empty rows.
     */
    private final DockerVolumeBindingImpl EMPTY = new DockerVolumeBindingImpl();

    protected ListTableModel<DockerVolumeBindingImpl> createListModel() {
      StringColumnBase<DockerVolumeBindingImpl> source =
        new StringColumnBase<>(DockerBundle.message("DockerVolumeBindingsField.VolumeBindingsTable.source"),
                               DockerVolumeBindingImpl::getHostPath,
                               DockerVolumeBindingImpl::setHostPath) {

          @Nullable
          @Override
          public TableCellEditor getEditor(DockerVolumeBindingImpl item) {
            // Creates a new editor on every call, limited to choosing a single folder.
            return new LocalPathCellEditorEx()
              .fileChooserDescriptor(FileChooserDescriptorFactory.createSingleFolderDescriptor());
          }

          @Nullable
          @Override
          public String getPreferredStringValue() {
            // Null when no sample was given.
            return mySampleHostPath;
          }
        };

      StringColumnBase<DockerVolumeBindingImpl> destination =
        new StringColumnBase<>(DockerBundle.message("DockerVolumeBindingsField.VolumeBindingsTable.destination"),
                               DockerVolumeBindingImpl::getContainerPath,
                               DockerVolumeBindingImpl::setContainerPath) {
          @Override
          public String getMaxStringValue() {
            // A long path sample for the container path column.
            return "/some/reasonably/long/container/path";
          }
        };

      BooleanColumnBase<DockerVolumeBindingImpl> readOnly =
        new BooleanColumnBase<>(DockerBundle.message("DockerVolumeBindingsField.VolumeBindingsTable.readOnly"),
                                DockerVolumeBindingImpl::isReadOnly,
                                DockerVolumeBindingImpl::setReadOnly);

      return new ListTableModel<>(source, destination, readOnly);
    }

    @Override
    protected DockerVolumeBindingImpl createElement() {
      return new DockerVolumeBindingImpl();
    }

    @Override
    protected boolean isEmpty(DockerVolumeBindingImpl element) {
      // A row equal to a fresh default binding counts as empty, judged by
      // DockerVolumeBindingImpl.equals.
      return EMPTY.equals(element);
    }

    @Override
    protected DockerVolumeBindingImpl cloneElement(DockerVolumeBindingImpl variable) {
      return new DockerVolumeBindingImpl(variable);
    }

    @Override
    protected boolean canDeleteElement(DockerVolumeBindingImpl selection) {
      return true;
    }
  }

  /**
   * An inner class so it can hand myProject to the DockerHostPathField it creates.
   */
  private class LocalPathCellEditorEx extends LocalPathCellEditor {
    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
      // Builds a new component each time editing starts, wrapping a DockerHostPathField together
      // with a browse button.
      myComponent = new CellEditorComponentWithBrowseButton<>(
        new DockerHostPathField(createActionListener(table), myProject), this);
      ((JTextField)myComponent.getChildComponent()).setText((String)value);
      // Focus is requested so that typing goes straight into the path field.
      myComponent.requestFocus();
      return myComponent;
    }
  }
}
