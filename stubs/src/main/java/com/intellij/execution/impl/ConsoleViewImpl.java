// Stand-in for the IDE platform's ConsoleViewImpl: a console that collects printed text (shown in a text area) so a host can read it.
package com.intellij.execution.impl;

import com.intellij.execution.filters.Filter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessListener;
import com.intellij.execution.process.ProcessOutputType;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

public class ConsoleViewImpl extends JPanel implements ConsoleView {
  private final Project myProject;
  private final StringBuilder myText = new StringBuilder();
  private final JTextArea myTextArea = new JTextArea();
  private final List<Filter> myFilters = new ArrayList<>();

  public ConsoleViewImpl(@NotNull Project project, boolean viewer) {
    super(new BorderLayout());
    myProject = project;
    myTextArea.setEditable(!viewer);
    add(new JScrollPane(myTextArea), BorderLayout.CENTER);
  }

  public @NotNull Project getProject() {
    return myProject;
  }

  @Override
  public void print(@NotNull String text, @NotNull ConsoleViewContentType contentType) {
    // The content type is ignored and all text lands in one plain buffer, while the platform
    // console styles each piece by its type.
    synchronized (myText) {
      myText.append(text);
    }
    SwingUtilities.invokeLater(() -> myTextArea.append(text));
  }

  public @NotNull String getText() {
    synchronized (myText) {
      return myText.toString();
    }
  }

  @Override
  public void clear() {
    synchronized (myText) {
      myText.setLength(0);
    }
    SwingUtilities.invokeLater(() -> myTextArea.setText(""));
  }

  @Override
  public void attachToProcess(@NotNull ProcessHandler processHandler) {
    processHandler.addProcessListener(new ProcessListener() {
      @Override
      public void onTextAvailable(@NotNull ProcessEvent event, @NotNull Key<?> outputType) {
        print(event.getText(), outputType == ProcessOutputType.STDERR ? ConsoleViewContentType.ERROR_OUTPUT
                                : outputType == ProcessOutputType.SYSTEM ? ConsoleViewContentType.SYSTEM_OUTPUT
                                : ConsoleViewContentType.NORMAL_OUTPUT);
      }
    });
  }

  @Override
  public void addMessageFilter(@NotNull Filter filter) {
    // Filters are kept but never run over printed text, so no links appear; the platform console
    // applies them to each printed line.
    myFilters.add(filter);
  }

  @Override
  public int getContentSize() {
    synchronized (myText) {
      return myText.length();
    }
  }

  @Override
  public @NotNull JComponent getComponent() {
    return this;
  }

  @Override
  public void dispose() {
  }
}
