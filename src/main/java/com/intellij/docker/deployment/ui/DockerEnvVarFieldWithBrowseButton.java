/*
 * Shows variables as read-only text and edits them only through a dialog. The browse button builds
 * a BindingsDialogBase over a new EnvVarsTable, titled with the texts given to the constructor.
 * The variables live in the inherited bindings list, which the getters and setters here read or
 * replace, and each one is rendered to the text by its toString. The nested table defines the name
 * and value columns and how rows are created, copied and recognised as blank.
 */
package com.intellij.docker.deployment.ui;

import com.intellij.docker.agent.settings.DockerEnvVarImpl;
import com.intellij.docker.i18n.DockerBundle;
import com.intellij.util.ui.ListTableModel;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/**
 * Variables as "NAME=value" text; the browse button opens a name/value table.
 */
public class DockerEnvVarFieldWithBrowseButton extends DockerBindingsFieldBase<DockerEnvVarImpl> {
  private final @Nls String myDialogTitle;
  private final @Nls String myDialogEmptyText;

  public DockerEnvVarFieldWithBrowseButton(@Nls String dialogTitle, @Nls String dialogEmptyText) {
    myDialogTitle = dialogTitle;
    myDialogEmptyText = dialogEmptyText;
    addActionListener(e -> showDialog());
    // The text cannot be typed into, so the list changes only through the dialog or setEnvVars.
    setEditable(false);
  }

  public @NotNull List<DockerEnvVarImpl> getEnvVars() {
    return getBindings();
  }

  public void setEnvVars(@NotNull List<DockerEnvVarImpl> envVars) {
    setBindings(envVars, false);
  }

  /**
   * Name to value, in the order of the table.
   */
  public @NotNull Map<String, String> getPairs() {
    // The LinkedHashMap keeps table order; a name listed twice keeps its first position but the
    // last value.
    Map<String, String> result = new LinkedHashMap<>();
    for (DockerEnvVarImpl envVar : getBindings()) {
      result.put(envVar.getName(), envVar.getValue());
    }
    return result;
  }

  private void showDialog() {
    // Each click builds a new dialog and table; the title and empty text are set before show() is
    // called.
    BindingsDialogBase<DockerEnvVarImpl> dialog = new BindingsDialogBase<>(this, new EnvVarsTable());
    dialog.setTitle(myDialogTitle);
    dialog.setEmptyText(myDialogEmptyText);
    dialog.show();
  }

  @Override
  protected String stringify(@NotNull DockerEnvVarImpl envVar) {
    return envVar.toString();
  }

  private static class EnvVarsTable extends BindingsTableBase<DockerEnvVarImpl> {
    /**
     * A default-constructed variable; a row equal to it by DockerEnvVarImpl.equals counts as
     * blank.
     */
    private static final DockerEnvVarImpl EMPTY = new DockerEnvVarImpl();

    @Override
    protected ListTableModel<DockerEnvVarImpl> createListModel() {
      return new ListTableModel<>(
        new StringColumnBase<>(DockerBundle.message("DockerEnvVarFieldWithBrowseButton.EnvVarsTable.name"),
                               DockerEnvVarImpl::getName, DockerEnvVarImpl::setName),
        new StringColumnBase<>(DockerBundle.message("DockerEnvVarFieldWithBrowseButton.EnvVarsTable.value"),
                               DockerEnvVarImpl::getValue, DockerEnvVarImpl::setValue));
    }

    @Override
    protected DockerEnvVarImpl createElement() {
      return new DockerEnvVarImpl();
    }

    @Override
    protected boolean isEmpty(DockerEnvVarImpl element) {
      return EMPTY.equals(element);
    }

    @Override
    protected DockerEnvVarImpl cloneElement(DockerEnvVarImpl variable) {
      return new DockerEnvVarImpl(variable);
    }

    @Override
    protected boolean canDeleteElement(DockerEnvVarImpl selection) {
      // Every row may be deleted, blank or not.
      return true;
    }
  }
}
