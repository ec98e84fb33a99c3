/*
 * Edits one volume binding, meaning a required container path, an optional host path and a
 * read-only flag, in a form that reset fills from the binding and apply writes back. The
 * constructor sets up a single-folder chooser for the host path. On systems other than Linux, the
 * chooser's roots are limited to the server's mapped local paths, and if the server has no
 * mappings the browse button shows a warning instead of opening it. A document listener on the
 * host path field keeps the read-only checkbox usable only while a host path is entered.
 */
package com.intellij.docker.settings;

import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.docker.agent.settings.DockerPathMapping;
import com.intellij.docker.agent.settings.DockerPathMappingImpl;
import com.intellij.docker.agent.settings.DockerVolumeBindingImpl;
import com.intellij.docker.i18n.DockerBundle;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.ui.ComponentWithBrowseButton;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.TextComponentAccessor;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.ui.DocumentAdapter;
import com.intellij.util.containers.ContainerUtil;

import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DockerVolumeBindingConfigurable implements Configurable {
  private JPanel myMainPanel;
  private JTextField myContainerPathTextField;
  private TextFieldWithBrowseButton myHostPathTextField;
  private JCheckBox myReadOnlyCheckBox;
  private final DockerVolumeBindingImpl myVolumeBinding;
  private final RemoteServer myServer;

  public DockerVolumeBindingConfigurable(DockerVolumeBindingImpl volumeBinding, RemoteServer server) {
    myVolumeBinding = volumeBinding;
    myServer = server;

    FileChooserDescriptor fileDescriptor = FileChooserDescriptorFactory.createSingleFolderDescriptor()
                                                                       .withTitle(
                                                                         DockerBundle.message("DockerVolumeBindingConfigurable.BrowseFolderAction.title"))
                                                                       .withDescription(
                                                                         DockerBundle.message(
                                                                           "DockerVolumeBindingConfigurable.BrowseFolderAction.description"));

    // A Ref is used because the anonymous listener below can only capture effectively final
    // locals. It stays false when there is no server, so on a non-Linux system with a null server
    // the browse button always warns.
    Ref<Boolean> mappingsExistRef = new Ref<>(false);
    if (myServer != null) {
      // The server configuration is cast to DockerCloudConfiguration. ContainerUtil.isEmpty treats
      // a null list the same as an empty one.
      List<DockerPathMappingImpl> mappings = ((DockerCloudConfiguration)myServer.getConfiguration()).getPathMappings();
      mappingsExistRef.set(!ContainerUtil.isEmpty(mappings));
      if (!SystemInfo.isLinux && mappingsExistRef.get()) {
        // on non-Linux systems the chooser is limited to the mapped local paths
        List<VirtualFile> hostRoots = mappings.stream()
                                              .filter(Objects::nonNull)
                                              .map(DockerPathMapping::getLocalPath)
                                              .filter(Objects::nonNull)
                                              .map(LocalFileSystem.getInstance()::findFileByPath)
                                              .filter(Objects::nonNull)
                                              .collect(Collectors.toList());
        // Mappings are dropped if they are null, have a null local path, or point to a path
        // LocalFileSystem cannot find, so only existing folders become roots. On Linux no roots
        // are set, and the chooser browses freely.
        fileDescriptor.setRoots(hostRoots);
      }
    }

    ComponentWithBrowseButton.BrowseFolderActionListener actionListener =
      new ComponentWithBrowseButton.BrowseFolderActionListener<JTextField>(myHostPathTextField, null, fileDescriptor,
                                                                           TextComponentAccessor.TEXT_FIELD_WHOLE_TEXT) {
      @Override
      public void actionPerformed(ActionEvent e) {
        // For example, on Windows with zero path mappings, clicking browse shows only the warning
        // and leaves the field unchanged. On Linux the chooser always opens.
        if (!SystemInfo.isLinux && !mappingsExistRef.get()) {
          // no path mappings configured: warn instead of opening the chooser
          Messages.showWarningDialog(myMainPanel,
                                     DockerBundle.message("DockerVolumeBindingConfigurable.mapping.warning.message"),
                                     DockerBundle.message("DockerVolumeBindingConfigurable.mapping.warning.title"));
          return;
        }
        super.actionPerformed(e);
      }
    };
    // The listener is attached to the browse button, so the field text is still editable by hand
    // whatever the mapping state.
    myHostPathTextField.addActionListener(actionListener);

    myHostPathTextField.getTextField().getDocument().addDocumentListener(new DocumentAdapter() {
      @Override
      protected void textChanged(@NotNull DocumentEvent e) {
        // This runs on every edit of the host path, including text set by the chooser or by reset.
        updateReadOnlyAvailability();
      }
    });
    // This makes the checkbox state match the field's initial text before any edit happens.
    updateReadOnlyAvailability();
  }

  private void updateReadOnlyAvailability() {
    // A read-only mount is offered only when there is a host path to mount.
    boolean readOnlyAvailable = StringUtil.isNotEmpty(myHostPathTextField.getText());
    myReadOnlyCheckBox.setEnabled(readOnlyAvailable);
    // Clearing the host path also clears the tick. Typing a path again re-enables the box but does
    // not restore the earlier tick.
    myReadOnlyCheckBox.setSelected(readOnlyAvailable && myReadOnlyCheckBox.isSelected());
  }

  @Nls
  public String getDisplayName() {
    return DockerBundle.message("configurable.DockerVolumeBindingConfigurable.display.name");
  }

  @Nullable
  public JComponent createComponent() {
    return myMainPanel;
  }

  public boolean isModified() {
    // This returns true unconditionally, so the form is always reported as changed.
    return true;
  }

  public void apply() throws ConfigurationException {
    String containerPath = myContainerPathTextField.getText();
    // The check runs before any setter, so an empty container path throws and leaves the binding
    // unchanged.
    if (StringUtil.isEmpty(containerPath)) {
      throw new ConfigurationException(DockerBundle.message("DockerVolumeBindingConfigurable.error.container.path.required"));
    }

    // nullize turns an empty field into null, so the binding stores no host path rather than an
    // empty string.
    String hostPath = StringUtil.nullize(myHostPathTextField.getText());

    myVolumeBinding.setContainerPath(containerPath);
    myVolumeBinding.setHostPath(hostPath);
    myVolumeBinding.setReadOnly(myReadOnlyCheckBox.isSelected());
  }

  public void reset() {
    myContainerPathTextField.setText(myVolumeBinding.getContainerPath());
    myHostPathTextField.setText(myVolumeBinding.getHostPath());
    myReadOnlyCheckBox.setSelected(myVolumeBinding.isReadOnly());
  }

  @Nullable
  public String getHelpTopic() {
    return "reference.docker.deploy.volume-bindings";
  }
}
