// Stand-in for the IDE platform's Messages: with no screen, each message goes to a host hook, and the plainest answer (No/Cancel) is the default.
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;

import javax.swing.Icon;
import java.awt.Component;
import java.awt.Graphics;
import java.util.List;
import java.util.function.Function;

/**
 * No dialog is shown in this stub, unlike the IDE platform, where these methods open modal
 * dialogs. Each call goes to the host function instead. With no host answer, a yes/no dialog gives
 * NO, showDialog gives -1 and showInputDialog gives null.
 */
public class Messages {
  public static final int OK = 0;
  public static final int YES = 0;
  public static final int NO = 1;
  public static final int CANCEL = 2;

  /** A message shown to the user: its kind ("warning", "yesNo", "input", ...), title, text and button names. */
  public static final class Shown {
    public final String kind;
    public final String title;
    public final String message;
    public final List<String> buttons;

    public Shown(String kind, String title, String message, List<String> buttons) {
      this.kind = kind;
      this.title = title;
      this.message = message;
      this.buttons = buttons;
    }

    @Override
    public String toString() {
      return kind + ": " + title + ": " + message;
    }
  }

  private static volatile Function<Shown, Object> ourHost = shown -> null;

  /** The host sees every message; it may answer with an Integer (button index), a String (input or button name) or a Boolean, or null for the plainest answer. */
  public static void setHostAnswer(Function<Shown, Object> host) {
    ourHost = host != null ? host : shown -> null;
  }

  public static Object askHost(String kind, String title, String message, List<String> buttons) {
    return ourHost.apply(new Shown(kind, title, message, buttons));
  }

  private static final Icon BLANK_ICON = new Icon() {
    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
    }

    @Override
    public int getIconWidth() {
      return 32;
    }

    @Override
    public int getIconHeight() {
      return 32;
    }
  };

  /**
   * Returns a blank 32-by-32 icon in this stub, unlike the platform, which returns its warning
   * icon; getErrorIcon does the same.
   */
  public static Icon getWarningIcon() {
    return BLANK_ICON;
  }

  public static Icon getErrorIcon() {
    return BLANK_ICON;
  }

  private static int yesNo(String title, String message) {
    Object answer = askHost("yesNo", title, message, List.of("Yes", "No"));
    if (answer instanceof Integer i) return i;
    if (answer instanceof Boolean b) return b ? YES : NO;
    if ("Yes".equals(answer)) return YES;
    return NO;
  }

  public static int showYesNoDialog(Project project, String message, String title, Icon icon) {
    return yesNo(title, message);
  }

  public static int showYesNoDialog(String message, String title, Icon icon) {
    return yesNo(title, message);
  }

  /**
   * defaultOptionIndex and icon are ignored here.
   */
  public static int showDialog(String message, String title, String[] options, int defaultOptionIndex, Icon icon) {
    Object answer = askHost("dialog", title, message, List.of(options));
    if (answer instanceof Integer i) return i >= 0 && i < options.length ? i : -1;
    if (answer instanceof String name) return List.of(options).indexOf(name);
    return -1;
  }

  public static void showWarningDialog(Project project, String message, String title) {
    askHost("warning", title, message, List.of("OK"));
  }

  public static void showWarningDialog(Component component, String message, String title) {
    askHost("warning", title, message, List.of("OK"));
  }

  public static void showWarningDialog(String message, String title) {
    askHost("warning", title, message, List.of("OK"));
  }

  /**
   * initialValue is ignored here; the platform puts it in the input field at the start.
   */
  public static String showInputDialog(Project project, String message, String title, Icon icon, String initialValue,
                                       InputValidator validator) {
    Object answer = askHost("input", title, message, List.of("OK", "Cancel"));
    if (!(answer instanceof String input)) return null;
    if (validator != null && !(validator.checkInput(input) && validator.canClose(input))) return null;
    return input;
  }

  public static String showInputDialog(Project project, String message, String title, Icon icon) {
    return showInputDialog(project, message, title, icon, null, null);
  }

  public static String showInputDialog(String message, String title, Icon icon, String initialValue, InputValidator validator) {
    return showInputDialog((Project)null, message, title, icon, initialValue, validator);
  }
}
