// Stand-in for the IDE platform's RemoteServerConfigurable: the settings form of a server configuration.
package com.intellij.remoteServer;

import javax.swing.JComponent;

public abstract class RemoteServerConfigurable {
  public abstract JComponent createComponent();

  public abstract boolean isModified();

  public abstract void apply();

  public void reset() { }

  public void disposeUIResources() { }

  public boolean canCheckConnection() { return true; }
}
