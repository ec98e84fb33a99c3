// Stand-in for the IDE platform's Separator: the separator between actions of a group.
package com.intellij.openapi.actionSystem;

public final class Separator extends AnAction {
  private static final Separator ourInstance = new Separator();

  public Separator() { }

  public Separator(String text) { super(text); }

  public static Separator getInstance() { return ourInstance; }

  public static Separator create() { return new Separator(); }

  @Override
  public void actionPerformed(AnActionEvent e) { }
}
