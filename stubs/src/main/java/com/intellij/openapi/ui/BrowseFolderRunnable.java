// Stand-in for the IDE platform's BrowseFolderRunnable: with no file chooser to show, run() chooses nothing; a chosen file is written back through the accessor.
package com.intellij.openapi.ui;

import java.awt.Component;

public class BrowseFolderRunnable<T extends Component> implements Runnable {
  private final com.intellij.openapi.project.Project project;
  private final com.intellij.openapi.fileChooser.FileChooserDescriptor fileChooserDescriptor;
  private final T component;
  private final TextComponentAccessor<? super T> accessor;

  public BrowseFolderRunnable(com.intellij.openapi.project.Project project,
                              com.intellij.openapi.fileChooser.FileChooserDescriptor fileChooserDescriptor,
                              T component,
                              TextComponentAccessor<? super T> accessor) {
    this.project = project;
    this.fileChooserDescriptor = fileChooserDescriptor;
    this.component = component;
    this.accessor = accessor;
  }

  /**
   * Does nothing here, so no chooser opens and onFileChosen is never reached through run; the
   * platform class shows a file chooser and passes the chosen file to onFileChosen.
   */
  @Override
  public void run() {
  }

  protected void onFileChosen(com.intellij.openapi.vfs.VirtualFile chosenFile) {
    accessor.setText(component, chosenFileToResultingText(chosenFile));
  }

  protected String chosenFileToResultingText(com.intellij.openapi.vfs.VirtualFile chosenFile) {
    return chosenFile.getPath();
  }

  protected com.intellij.openapi.vfs.VirtualFile getInitialFile() {
    return null;
  }

  protected String getComponentText() {
    return accessor.getText(component).trim();
  }

  protected String expandPath(String path) {
    return path;
  }

  protected T getComponent() {
    return component;
  }

  protected com.intellij.openapi.project.Project getProject() {
    return project;
  }

  protected com.intellij.openapi.fileChooser.FileChooserDescriptor getFileChooserDescriptor() {
    return fileChooserDescriptor;
  }
}
