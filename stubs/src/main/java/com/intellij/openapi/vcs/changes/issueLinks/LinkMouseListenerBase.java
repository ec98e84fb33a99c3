// Stand-in for the IDE platform's LinkMouseListenerBase: on a click, runs the fragment tag under the mouse when it is a Runnable.
package com.intellij.openapi.vcs.changes.issueLinks;

import com.intellij.ui.SimpleColoredComponent;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public abstract class LinkMouseListenerBase<T> extends MouseAdapter {
  public static void installSingleTagOn(SimpleColoredComponent component) {
    new LinkMouseListenerBase<Object>() {
      @Override
      protected Object getTagAt(MouseEvent e) {
        return ((SimpleColoredComponent)e.getSource()).getFragmentTagAt(e.getX());
      }
    }.installOn(component);
  }

  protected abstract T getTagAt(MouseEvent e);

  public void installOn(Component component) {
    component.addMouseListener(this);
    component.addMouseMotionListener(this);
  }

  @Override
  public void mouseClicked(MouseEvent e) {
    handleTagClick(getTagAt(e), e);
  }

  protected void handleTagClick(T tag, MouseEvent e) {
    if (tag instanceof Runnable) {
      ((Runnable)tag).run();
    }
  }
}
