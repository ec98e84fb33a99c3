// Stand-in for the IDE platform's FileChooserDescriptor: what a file chooser may pick (files, folders, roots, filter, title).
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

public class FileChooserDescriptor implements Cloneable {
  private final boolean myChooseFiles;
  private final boolean myChooseFolders;
  private final boolean myChooseJars;
  private final boolean myChooseJarsAsFiles;
  private final boolean myChooseJarContents;
  private final boolean myChooseMultiple;
  private String myTitle;
  private String myDescription;
  private boolean myShowHiddenFiles;
  private Predicate<? super VirtualFile> myFileFilter;
  private List<VirtualFile> myRoots = new ArrayList<>();

  public FileChooserDescriptor(boolean chooseFiles, boolean chooseFolders, boolean chooseJars, boolean chooseJarsAsFiles,
                               boolean chooseJarContents, boolean chooseMultiple) {
    myChooseFiles = chooseFiles;
    myChooseFolders = chooseFolders;
    myChooseJars = chooseJars;
    myChooseJarsAsFiles = chooseJarsAsFiles;
    myChooseJarContents = chooseJarContents;
    myChooseMultiple = chooseMultiple;
  }

  public boolean isChooseFiles() {
    return myChooseFiles;
  }

  public boolean isChooseFolders() {
    return myChooseFolders;
  }

  public boolean isChooseJars() {
    return myChooseJars;
  }

  public boolean isChooseMultiple() {
    return myChooseMultiple;
  }

  public boolean isChooseJarContents() {
    return myChooseJarContents;
  }

  public String getTitle() {
    return myTitle;
  }

  public void setTitle(String title) {
    myTitle = title;
  }

  public @NotNull FileChooserDescriptor withTitle(String title) {
    myTitle = title;
    return this;
  }

  public String getDescription() {
    return myDescription;
  }

  public void setDescription(String description) {
    myDescription = description;
  }

  public @NotNull FileChooserDescriptor withDescription(String description) {
    myDescription = description;
    return this;
  }

  public boolean isShowHiddenFiles() {
    return myShowHiddenFiles;
  }

  public @NotNull FileChooserDescriptor withShowHiddenFiles(boolean showHidden) {
    myShowHiddenFiles = showHidden;
    return this;
  }

  public @NotNull FileChooserDescriptor withFileFilter(@Nullable Predicate<? super VirtualFile> filter) {
    myFileFilter = filter;
    return this;
  }

  public @NotNull List<VirtualFile> getRoots() {
    return new ArrayList<>(myRoots);
  }

  public void setRoots(@NotNull List<VirtualFile> roots) {
    myRoots = new ArrayList<>(roots);
  }

  public void setRoots(VirtualFile @NotNull ... roots) {
    setRoots(Arrays.asList(roots));
  }

  public @NotNull FileChooserDescriptor withRoots(VirtualFile @NotNull ... roots) {
    setRoots(roots);
    return this;
  }

  /**
   * Hidden here means only a name that starts with a dot, on every system, while the platform also
   * honours the file system's hidden attribute.
   */
  public boolean isFileVisible(@NotNull VirtualFile file, boolean showHiddenFiles) {
    if (!showHiddenFiles && file.getName().startsWith(".")) return false;
    return file.isDirectory() || myFileFilter == null || myFileFilter.test(file);
  }

  /**
   * Always null here, while the platform descriptor returns an icon for the file.
   */
  public @Nullable Icon getIcon(VirtualFile file) {
    return null;
  }

  protected @Nullable Icon dressIcon(VirtualFile file, @Nullable Icon baseIcon) {
    return baseIcon;
  }

  @Override
  public String toString() {
    return "FileChooserDescriptor [" + myTitle + "]";
  }
}
