// Stand-in for the IDE platform's CloudTerminalProvider: a terminal view showing what a stream prints.
package com.intellij.remoteServer.impl.runtime.log;

import com.intellij.openapi.project.Project;

import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class CloudTerminalProvider {
  private static final CloudTerminalProvider ourInstance = new CloudTerminalProvider();

  public static CloudTerminalProvider getInstance() { return ourInstance; }

  /**
   * terminalInput goes unused here: output shows in a read-only text area, while the IDE's
   * terminal also sends typed input to it.
   */
  public TerminalHandlerBase createTerminal(String presentableName, Project project, InputStream terminalOutput, OutputStream terminalInput) {
    JTextArea area = new JTextArea();
    area.setEditable(false);
    TerminalHandlerBase handler = new TerminalHandlerBase(presentableName) {
      @Override
      public JComponent getComponent() { return area; }
    };
    Thread reader = new Thread(() -> {
      byte[] buffer = new byte[8192];
      try {
        int n;
        while (!handler.isClosed() && (n = terminalOutput.read(buffer)) >= 0) {
          String text = new String(buffer, 0, n, StandardCharsets.UTF_8);
          SwingUtilities.invokeLater(() -> area.append(text));
        }
      }
      catch (IOException ignored) {
      }
    }, "terminal " + presentableName);
    reader.setDaemon(true);
    reader.start();
    return handler;
  }
}
