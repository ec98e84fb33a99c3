// Stand-in for the IDE platform's SettingsEditor: an editor component that moves values to and from a settings object.
package com.intellij.openapi.options;

import com.intellij.openapi.Disposable;

import javax.swing.JComponent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class SettingsEditor<Settings> implements Disposable {
  /**
   * Listeners are stored and cleared on dispose, but nothing in this stub notifies them. The
   * platform tells them when the editor's state changes.
   */
  private final List<SettingsEditorListener<Settings>> myListeners = new CopyOnWriteArrayList<>();
  private JComponent myEditorComponent;
  private boolean myIsDisposed;

  public SettingsEditor() {
  }

  protected abstract void resetEditorFrom(Settings s);

  protected abstract void applyEditorTo(Settings s) throws ConfigurationException;

  protected abstract JComponent createEditor();

  protected void disposeEditor() {
  }

  public final JComponent getComponent() {
    if (myEditorComponent == null) {
      myEditorComponent = createEditor();
    }
    return myEditorComponent;
  }

  public final void resetFrom(Settings s) {
    resetEditorFrom(s);
  }

  public final void applyTo(Settings s) throws ConfigurationException {
    applyEditorTo(s);
  }

  public final void addSettingsEditorListener(SettingsEditorListener<Settings> listener) {
    myListeners.add(listener);
  }

  public boolean isDisposed() {
    return myIsDisposed;
  }

  @Override
  public void dispose() {
    if (myIsDisposed) return;
    myIsDisposed = true;
    disposeEditor();
    myListeners.clear();
  }
}
