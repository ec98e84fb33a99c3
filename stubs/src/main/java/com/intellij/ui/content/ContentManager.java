// Stand-in for the IDE platform's ContentManager: an ordered list of contents with one selected.
package com.intellij.ui.content;

import javax.swing.JComponent;
import java.util.List;

public interface ContentManager extends com.intellij.openapi.Disposable {
  JComponent getComponent();

  void addContent(Content content);

  void addContent(Content content, int index);

  boolean removeContent(Content content, boolean dispose);

  List<Content> getContentsList();

  Content[] getContents();

  int getContentCount();

  int getIndexOfContent(Content content);

  Content getSelectedContent();

  void setSelectedContent(Content content);

  void setSelectedContent(Content content, boolean requestFocus);

  boolean canCloseAllContents();

  void addContentManagerListener(ContentManagerListener listener);

  void removeContentManagerListener(ContentManagerListener listener);

  void addDataProvider(com.intellij.openapi.actionSystem.DataProvider provider);

  ContentFactory getFactory();
}
