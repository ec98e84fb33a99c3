package com.intellij.docker.settings;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.remoteServer.util.Column;

import org.jetbrains.annotations.NotNull;

/**
 * A table editor whose rows are edited in the dialog of a configurable made for the row's item.
 */
public abstract class ConfigurableAwareTableWithCardEditor<T, C extends Column<T>> extends TableWithCardEditor<T, C> {
  public ConfigurableAwareTableWithCardEditor(C[] columns) {
    super(columns);
  }

  protected abstract @NotNull Configurable createItemConfigurable(T item);

  @Override
  protected boolean showDialogAndGetResult(T item) {
    return ShowSettingsUtil.getInstance().editConfigurable(panel, createItemConfigurable(item));
  }
}
