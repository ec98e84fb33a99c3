// Stand-in for the IDE platform's AllIcons: every icon is a blank 16x16 placeholder.
package com.intellij.icons;

import com.intellij.util.ui.EmptyIcon;

import javax.swing.Icon;

public final class AllIcons {
  /**
   * Every constant below comes from here, so each icon is 16 pixels square and draws nothing; the
   * platform's icons are real images.
   */
  private static Icon blank() {
    return EmptyIcon.create(16);
  }

  public static final class Actions {
    public static final Icon Annotate = blank();
    public static final Icon Cancel = blank();
    public static final Icon Checked = blank();
    public static final Icon CloseHovered = blank();
    public static final Icon Collapseall = blank();
    public static final Icon Commit = blank();
    public static final Icon Compile = blank();
    public static final Icon Copy = blank();
    public static final Icon Download = blank();
    public static final Icon Edit = blank();
    public static final Icon EditSource = blank();
    public static final Icon Execute = blank();
    public static final Icon Expandall = blank();
    public static final Icon Find = blank();
    public static final Icon FindAndShowNextMatches = blank();
    public static final Icon GC = blank();
    public static final Icon More = blank();
    public static final Icon Preview = blank();
    public static final Icon Refresh = blank();
    public static final Icon Restart = blank();
    public static final Icon Suspend = blank();
  }

  public static final class Debugger {
    public static final Icon Console = blank();
    public static final Icon Frame = blank();
  }

  public static final class General {
    public static final Icon Add = blank();
    public static final Icon BalloonError = blank();
    public static final Icon Error = blank();
    public static final Icon Beta = blank();
    public static final Icon InlineAdd = blank();
    public static final Icon InlineAddHover = blank();
    public static final Icon OpenDisk = blank();
  }

  public static final class Ide {
    public static final Icon FatalError = blank();
  }

  public static final class Nodes {
    public static final Icon Deploy = blank();
    public static final Icon Folder = blank();
    public static final Icon Gvariable = blank();
    public static final Icon Symlink = blank();
    public static final Icon Tag = blank();
  }

  public static final class ObjectBrowser {
    public static final Icon Sorted = blank();
  }

  public static final class RunConfigurations {
    public static final Icon TestIgnored = blank();

    public static final class TestState {
      public static final Icon Run = blank();
      public static final Icon Run_run = blank();
      public static final Icon Yellow2 = blank();
    }
  }
}
