// Stand-in for the IDE platform's Presentation: an action's text, description, icon, enabled and visible state.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.util.Key;

import javax.swing.Icon;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Setters here only store values and notify no one, while the platform's Presentation also fires
 * property change events to its listeners.
 */
public final class Presentation implements Cloneable {
  public static final Supplier<String> NULL_STRING = () -> null;

  private Supplier<String> myText = NULL_STRING;
  private Supplier<String> myDescription = NULL_STRING;
  private Icon myIcon;
  private boolean myEnabled = true;
  private boolean myVisible = true;
  private boolean myPopupGroup;
  private boolean myPerformGroup;
  private Map<Object, Object> myClientProperties = new HashMap<>();

  public Presentation() { }

  public Presentation(String text) { setText(text); }

  public String getText() { return myText.get(); }

  /**
   * The text is stored exactly as given, whereas the platform's setText(String) also reads an
   * underscore or ampersand as a mnemonic marker and strips it.
   */
  public void setText(String text) { myText = () -> text; }

  public void setText(Supplier<String> text) { myText = text == null ? NULL_STRING : text; }

  public String getDescription() { return myDescription.get(); }

  public void setDescription(String description) { myDescription = () -> description; }

  public void setDescription(Supplier<String> description) { myDescription = description == null ? NULL_STRING : description; }

  public Icon getIcon() { return myIcon; }

  public void setIcon(Icon icon) { myIcon = icon; }

  public boolean isEnabled() { return myEnabled; }

  public void setEnabled(boolean enabled) { myEnabled = enabled; }

  public boolean isVisible() { return myVisible; }

  public void setVisible(boolean visible) { myVisible = visible; }

  public boolean isEnabledAndVisible() { return myEnabled && myVisible; }

  public void setEnabledAndVisible(boolean enabled) { myEnabled = enabled; myVisible = enabled; }

  public boolean isPopupGroup() { return myPopupGroup; }

  public void setPopupGroup(boolean popupGroup) { myPopupGroup = popupGroup; }

  public boolean isPerformGroup() { return myPerformGroup; }

  public void setPerformGroup(boolean performGroup) { myPerformGroup = performGroup; }

  public <T> void putClientProperty(Key<T> key, T value) {
    if (value == null) myClientProperties.remove(key); else myClientProperties.put(key, value);
  }

  @SuppressWarnings("unchecked")
  public <T> T getClientProperty(Key<T> key) { return (T)myClientProperties.get(key); }

  @Override
  public Presentation clone() {
    try {
      Presentation copy = (Presentation)super.clone();
      copy.myClientProperties = new HashMap<>(myClientProperties);
      return copy;
    }
    catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public String toString() { return getText() + " (" + getDescription() + ")"; }
}
