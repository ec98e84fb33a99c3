// Stand-in for the IDE platform's OSProcessHandler: reads a process's stdout/stderr on threads and reports them, then its exit code.
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.util.Key;
import com.intellij.util.io.BaseOutputReader;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

public class OSProcessHandler extends BaseProcessHandler<Process> {
  private volatile boolean myDetached;
  private volatile boolean myWatching;

  public OSProcessHandler(@NotNull GeneralCommandLine commandLine) throws ExecutionException {
    this(commandLine.createProcess(), commandLine.getCommandLineString(), commandLine.getCharset());
  }

  public OSProcessHandler(@NotNull Process process, String commandLine) {
    this(process, commandLine, null);
  }

  public OSProcessHandler(@NotNull Process process, String commandLine, @Nullable Charset charset) {
    super(process, commandLine, charset);
  }

  @Override
  public void startNotify() {
    boolean first = !isStartNotified();
    super.startNotify();
    synchronized (this) {
      if (!first || myWatching) return;
      myWatching = true;
    }
    Thread out = startReader(myProcess.getInputStream(), ProcessOutputType.STDOUT);
    Thread err = startReader(myProcess.getErrorStream(), ProcessOutputType.STDERR);
    Thread waiter = new Thread(() -> {
      int exitCode;
      try {
        exitCode = myProcess.waitFor();
        long readerWait = isProcessTerminating() ? 1000 : 0;
        out.join(readerWait);
        err.join(readerWait);
      }
      catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        return;
      }
      onOSProcessTerminated(exitCode);
    }, "process waiter: " + myCommandLine);
    waiter.setDaemon(true);
    waiter.start();
  }

  /**
   * The readers this stub starts never consult these options, while the platform builds its output
   * readers from them.
   */
  protected @NotNull BaseOutputReader.Options readerOptions() {
    return BaseOutputReader.Options.BLOCKING;
  }

  protected void onOSProcessTerminated(int exitCode) {
    notifyProcessTerminated(exitCode);
  }

  private Thread startReader(InputStream stream, Key<?> type) {
    Thread thread = new Thread(() -> {
      try (Reader reader = new InputStreamReader(stream, myCharset)) {
        char[] buffer = new char[8192];
        StringBuilder line = new StringBuilder();
        int n;
        while ((n = reader.read(buffer)) >= 0) {
          for (int i = 0; i < n; i++) {
            line.append(buffer[i]);
            if (buffer[i] == '\n') {
              emit(line.toString(), type);
              line.setLength(0);
            }
          }
          if (line.length() > 0 && !reader.ready()) {
            emit(line.toString(), type);
            line.setLength(0);
          }
        }
        if (line.length() > 0) emit(line.toString(), type);
      }
      catch (IOException ignored) {
      }
    }, "process reader " + type + ": " + myCommandLine);
    thread.setDaemon(true);
    thread.start();
    return thread;
  }

  private void emit(String text, Key<?> type) {
    if (!myDetached) notifyTextAvailable(text, type);
  }

  @Override
  protected void destroyProcessImpl() {
    myProcess.descendants().forEach(ProcessHandle::destroy);
    myProcess.destroy();
  }

  @Override
  protected void detachProcessImpl() {
    myDetached = true;
    notifyProcessDetached();
  }
}
