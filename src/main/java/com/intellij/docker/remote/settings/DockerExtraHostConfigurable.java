/*
 * Edits one DockerExtraHost through a small form with two labelled text fields. The constructor
 * builds the panel once, and createComponent hands back that same panel. reset copies the entry's
 * hostname and IP into the fields. apply validates the fields and writes them back into the entry
 * object the caller passed in, so the caller sees changes only after a successful apply.
 */
package com.intellij.docker.remote.settings;

import com.intellij.DynamicBundle;
import com.intellij.docker.i18n.DockerBundle;
import com.intellij.ide.IdeBundle;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.components.JBLabel;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.Nullable;

public class DockerExtraHostConfigurable implements Configurable {

  /**
   * Owned by the caller; apply changes this object in place instead of producing a new entry.
   */
  private final DockerExtraHost myExtraHost;

  private JPanel myMainPanel;
  private JTextField myHostnameTextField;
  private JTextField myIPTextField;

  /**
   * The UI is built here, before any call to createComponent or reset, so both can rely on the
   * panel and fields already existing.
   */
  public DockerExtraHostConfigurable(DockerExtraHost extraHost) {
    myExtraHost = extraHost;
    setupUI();
  }

  @Nls
  @Override
  public String getDisplayName() {
    return IdeBundle.message("configurable.DockerExtraHostConfigurable.display.name");
  }

  @Nullable
  @Override
  public JComponent createComponent() {
    return myMainPanel;
  }

  @Override
  public boolean isModified() {
    // Always reports a change, so apply, and with it the validation below, is never skipped for
    // lack of edits.
    return true;
  }

  @Override
  public void apply() throws ConfigurationException {
    String hostname = myHostnameTextField.getText();
    String ip = myIPTextField.getText();
    // Both fields are checked before either is written, so an empty IP also leaves the stored
    // hostname untouched. Only null or zero-length text counts as empty, so a value of spaces
    // passes.
    if (StringUtil.isEmpty(hostname)) {
      throw new ConfigurationException(DockerBundle.message("DockerExtraHostConfigurable.error.hostname.required"));
    }
    if (StringUtil.isEmpty(ip)) {
      throw new ConfigurationException(DockerBundle.message("DockerExtraHostConfigurable.error.ip.required"));
    }
    myExtraHost.setHostname(hostname);
    myExtraHost.setIP(ip);
  }

  @Override
  public void reset() {
    myHostnameTextField.setText(myExtraHost.getHostname());
    myIPTextField.setText(myExtraHost.getIP());
  }

  private void setupUI() {
    myMainPanel = new JPanel();
    // Three rows by two columns: rows 0 and 1 hold the label and field pairs, and row 2 holds a
    // spacer that takes the spare vertical space and keeps the fields at the top.
    myMainPanel.setLayout(new GridLayoutManager(3, 2, new Insets(0, 0, 0, 0), -1, -1));
    final JLabel label1 = new JBLabel();
    loadLabelText(label1, DynamicBundle.getBundle("messages/DockerBundle", DockerExtraHostConfigurable.class).getString("DockerExtraHostConfigurable.hostname.text"));
    myMainPanel.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    final Spacer spacer1 = new Spacer();
    myMainPanel.add(spacer1, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
    myHostnameTextField = new JTextField();
    // Preferred width of 150 pixels; the -1 leaves the height to the text field itself.
    myMainPanel.add(myHostnameTextField, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null, 0, false));
    final JLabel label2 = new JBLabel();
    loadLabelText(label2, DynamicBundle.getBundle("messages/DockerBundle", DockerExtraHostConfigurable.class).getString("DockerExtraHostConfigurable.ip.text"));
    myMainPanel.add(label2, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    myIPTextField = new JTextField();
    myMainPanel.add(myIPTextField, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null, 0, false));
    // Linking each label to its field lets the label's mnemonic move focus to that field.
    label1.setLabelFor(myHostnameTextField);
    label2.setLabelFor(myIPTextField);
  }

  public JComponent $$$getRootComponent$$$() {
    return myMainPanel;
  }

  /**
   * Strips '&' markers from a resource string and uses the first marked character as the label's
   * mnemonic. For example, "&Name:" becomes "Name:" with mnemonic 'N' at index 0. "A&&B" becomes
   * "A&B" with no mnemonic, because a doubled '&' stands for a literal '&'. A lone trailing '&' is
   * dropped.
   */
  private void loadLabelText(final JLabel label, final String text) {
    final StringBuffer result = new StringBuffer();
    boolean haveMnemonic = false;
    char mnemonic = '\0';
    int mnemonicIndex = -1;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '&') {
        i++;
        if (i == text.length()) {
          break;
        }
        if (!haveMnemonic && text.charAt(i) != '&') {
          haveMnemonic = true;
          mnemonic = text.charAt(i);
          // The index is taken from the stripped output built so far, not from the input, so it
          // matches the character's displayed position.
          mnemonicIndex = result.length();
        }
      }
      result.append(text.charAt(i));
    }
    label.setText(result.toString());
    if (haveMnemonic) {
      label.setDisplayedMnemonic(mnemonic);
      label.setDisplayedMnemonicIndex(mnemonicIndex);
    }
  }
}
