// Stand-in for the IDE platform's ContentManagerImpl: keeps the contents in order, one selected, shows the selected one and tells listeners.
package com.intellij.ui.content.impl;

import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentFactory;
import com.intellij.ui.content.ContentManager;
import com.intellij.ui.content.ContentManagerEvent;
import com.intellij.ui.content.ContentManagerListener;
import com.intellij.ui.content.ContentUI;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ContentManagerImpl implements ContentManager {
  private final boolean canCloseContents;
  private final List<Content> contents = new ArrayList<>();
  private final List<ContentManagerListener> listeners = new CopyOnWriteArrayList<>();
  /**
   * Only collected; nothing here asks them for data, unlike the platform's manager.
   */
  private final List<com.intellij.openapi.actionSystem.DataProvider> dataProviders = new ArrayList<>();
  private final JPanel component = new JPanel(new BorderLayout());
  private Content selected;

  /**
   * The ContentUI and project are ignored: only the selected content's component is shown, with no
   * tabs, where the platform's manager lets its ContentUI lay contents out.
   */
  public ContentManagerImpl(ContentUI contentUI, boolean canCloseContents, com.intellij.openapi.project.Project project) {
    this.canCloseContents = canCloseContents;
    component.putClientProperty(ContentManager.class, this);  // lets the example host print every tab
  }

  @Override
  public JComponent getComponent() {
    return component;
  }

  @Override
  public void addContent(Content content) {
    addContent(content, contents.size());
  }

  @Override
  public void addContent(Content content, int index) {
    int at = index < 0 || index > contents.size() ? contents.size() : index;
    contents.add(at, content);
    if (content instanceof ContentImpl) ((ContentImpl)content).setManager(this);
    fire(new ContentManagerEvent(this, content, at, ContentManagerEvent.ContentOperation.add), false);
    if (selected == null) setSelectedContent(content);
  }

  @Override
  public boolean removeContent(Content content, boolean dispose) {
    int index = contents.indexOf(content);
    if (index < 0) return false;
    contents.remove(index);
    if (selected == content) {
      selected = null;
      showSelected();
    }
    fire(new ContentManagerEvent(this, content, index, ContentManagerEvent.ContentOperation.remove), false);
    if (dispose) content.dispose();
    if (selected == null && !contents.isEmpty()) setSelectedContent(contents.get(Math.min(index, contents.size() - 1)));
    return true;
  }

  @Override
  public List<Content> getContentsList() {
    return Collections.unmodifiableList(new ArrayList<>(contents));
  }

  @Override
  public Content[] getContents() {
    return contents.toArray(new Content[0]);
  }

  @Override
  public int getContentCount() {
    return contents.size();
  }

  @Override
  public int getIndexOfContent(Content content) {
    return contents.indexOf(content);
  }

  @Override
  public Content getSelectedContent() {
    return selected;
  }

  @Override
  public void setSelectedContent(Content content) {
    setSelectedContent(content, false);
  }

  /**
   * requestFocus is ignored; the platform's manager can move focus to the selected content.
   */
  @Override
  public void setSelectedContent(Content content, boolean requestFocus) {
    int index = contents.indexOf(content);
    if (index < 0 || selected == content) return;
    Content old = selected;
    if (old != null) {
      fire(new ContentManagerEvent(this, old, contents.indexOf(old), ContentManagerEvent.ContentOperation.remove), true);
    }
    selected = content;
    showSelected();
    fire(new ContentManagerEvent(this, content, index, ContentManagerEvent.ContentOperation.add), true);
  }

  private void showSelected() {
    component.removeAll();
    if (selected != null && selected.getComponent() != null) component.add(selected.getComponent(), BorderLayout.CENTER);
    component.revalidate();
    component.repaint();
  }

  private void fire(ContentManagerEvent event, boolean selection) {
    for (ContentManagerListener listener : listeners) {
      if (selection) {
        listener.selectionChanged(event);
      }
      else if (event.getOperation() == ContentManagerEvent.ContentOperation.add) {
        listener.contentAdded(event);
      }
      else {
        listener.contentRemoved(event);
      }
    }
  }

  @Override
  public boolean canCloseAllContents() {
    return canCloseContents;
  }

  @Override
  public void addContentManagerListener(ContentManagerListener listener) {
    listeners.add(listener);
  }

  @Override
  public void removeContentManagerListener(ContentManagerListener listener) {
    listeners.remove(listener);
  }

  @Override
  public void addDataProvider(com.intellij.openapi.actionSystem.DataProvider provider) {
    dataProviders.add(provider);
  }

  @Override
  public ContentFactory getFactory() {
    return ContentFactory.getInstance();
  }

  @Override
  public void dispose() {
    for (Content content : new ArrayList<>(contents)) content.dispose();
    contents.clear();
    selected = null;
    listeners.clear();
  }
}
