/*
 * Shows a list of volume bindings in a table with host path, container path and read-only columns.
 * Bindings are created empty, copied for editing and edited through a
 * DockerVolumeBindingConfigurable that receives the server given to the constructor. Each row is
 * editable or locked according to its binding's own isEditable flag.
 */
package com.intellij.docker.settings;

import com.intellij.docker.agent.settings.DockerVolumeBindingImpl;
import com.intellij.docker.i18n.DockerBundle;
import com.intellij.openapi.options.Configurable;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.util.Column;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class DockerVolumeBindingsEditor extends ConfigurableAwareTableWithCardEditor<DockerVolumeBindingImpl, DockerVolumeBindingsEditor.ColumnBase> {
  private final RemoteServer myServer;

  public DockerVolumeBindingsEditor(RemoteServer server) {
    super(new ColumnBase[]{
      new HostPathColumn(),
      new ContainerPathColumn(),
      new ReadOnlyColumn()
      });
    myServer = server;
  }

  protected DockerVolumeBindingImpl createItem() {
    return new DockerVolumeBindingImpl();
  }

  /**
   * A new binding is built from item through its copy constructor, which gives the edit form a
   * separate object to work on.
   */
  protected DockerVolumeBindingImpl cloneItem(DockerVolumeBindingImpl item) {
    return new DockerVolumeBindingImpl(item);
  }

  @NotNull
  protected Configurable createItemConfigurable(DockerVolumeBindingImpl item) {
    // The server is passed along so the form can limit or warn about the host-path chooser based
    // on the server's path mappings.
    return new DockerVolumeBindingConfigurable(item, myServer);
  }

  @Override
  protected boolean isEditable(int row) {
    // The row index is used directly as an index into the item list, which relies on the table
    // rows being in list order.
    return getItems().get(row).isEditable();
  }

  private static class HostPathColumn extends ColumnBase {
    HostPathColumn() {
      super(DockerBundle.message("DockerVolumeBindingsEditor.HostPath.title"));
    }

    @Override
    public Object getColumnValue(DockerVolumeBindingImpl item) {
      return item.getHostPath();
    }
  }

  private static class ContainerPathColumn extends ColumnBase {
    ContainerPathColumn() {
      super(DockerBundle.message("DockerVolumeBindingsEditor.ContainerPath.title"));
    }

    @Override
    public Object getColumnValue(DockerVolumeBindingImpl item) {
      return item.getContainerPath();
    }
  }

  private static class ReadOnlyColumn extends ColumnBase {
    ReadOnlyColumn() {
      super(DockerBundle.message("DockerVolumeBindingsEditor.ReadOnly.title"));
    }

    @Override
    public Object getColumnValue(DockerVolumeBindingImpl item) {
      // The flag is returned boxed, which matches the Boolean value class declared below.
      return item.isReadOnly();
    }

    @Override
    public Class<?> getValueClass() {
      // Declaring Boolean lets a Swing table use its Boolean cell handling, usually a checkbox,
      // for this column.
      return Boolean.class;
    }

    @Override
    public boolean needPack() {
      return true;
    }
  }

  /**
   * This fixes the column item type to DockerVolumeBindingImpl. It is public because it appears in
   * the public class's type parameter.
   */
  public static abstract class ColumnBase extends Column<DockerVolumeBindingImpl> {
    public ColumnBase(@Nls String name) {
      super(name);
    }
  }
}
