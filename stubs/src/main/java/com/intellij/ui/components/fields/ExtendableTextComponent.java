// Stand-in for the IDE platform's ExtendableTextComponent: a text field carrying icon extensions.
package com.intellij.ui.components.fields;

import javax.swing.Icon;
import java.util.List;

public interface ExtendableTextComponent {
  List<Extension> getExtensions();

  void addExtension(Extension extension);

  void removeExtension(Extension extension);

  interface Extension {
    Icon getIcon(boolean hovered);

    default String getTooltip() {
      return null;
    }

    default int getPreferredSpace() {
      Icon icon = getIcon(true);
      return icon == null ? 0 : icon.getIconWidth() + 5;
    }

    /**
     * The action is dropped; the platform's extension runs it on an icon click.
     */
    static Extension create(Icon icon, String tooltip, Runnable action) {
      return new Extension() {
        @Override
        public Icon getIcon(boolean hovered) {
          return icon;
        }

        @Override
        public String getTooltip() {
          return tooltip;
        }
      };
    }
  }
}
