/*
 * Drives one Docker container through a Docker agent and turns each asynchronous agent call into a
 * blocking one via RemoteDockerRuntimeUtil.executeAgentTask. An instance either wraps an existing
 * container or deploys a new one from a deployment config, and every later call acts on that
 * container. Attaching stores the container's stdin, stdout and stderr streams, which the stream
 * getters and wait4AndGetOutput need, so attach must come first. A semaphore taken at construction
 * is released when the attached session closes or attaching fails, which lets wait4terminal block
 * until then. Several helpers remove the container in a finally block, so cleanup happens whether
 * or not the work succeeded.
 */
package com.intellij.docker.remoteRunRuntime;

import com.intellij.docker.DockerAgentPathMapperImpl;
import com.intellij.docker.agent.DockerAgent;
import com.intellij.docker.agent.DockerAgentApplication;
import com.intellij.docker.agent.DockerAgentContainer;
import com.intellij.docker.agent.DockerAgentDeployment;
import com.intellij.docker.agent.DockerAgentDeploymentConfig;
import com.intellij.docker.agent.DockerAgentPathMapper;
import com.intellij.docker.agent.impl.DockerAgentContainerInfo;
import com.intellij.docker.agent.remote.DockerAttachResult;
import com.intellij.docker.agent.remote.DockerRemoteUtilsKt;
import com.intellij.docker.utils.RemoteDockerRuntimeUtil;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.util.AbstractProgressIndicatorExBase;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ex.ProgressIndicatorEx;
import com.intellij.remoteServer.util.ServerRuntimeException;
import com.intellij.util.concurrency.Semaphore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RemoteDockerApplicationRuntime {
  private static final Logger LOG = Logger.getInstance(RemoteDockerApplicationRuntime.class);
  private final RemoteDockerRuntime myRuntime;
  /**
   * Null until attach succeeds; getStdout, getStderr, getStdin and wait4AndGetOutput dereference
   * it.
   */
  private DockerAttachResult myAttachResult;
  private final Semaphore mySemaphore;
  /**
   * Null after the single-argument constructor until create deploys a container and sets it.
   */
  private DockerAgentContainer myContainer;

  private RemoteDockerApplicationRuntime(RemoteDockerRuntime runtime, DockerAgentContainer container) {
    this(runtime);
    myContainer = container;
  }

  private RemoteDockerApplicationRuntime(RemoteDockerRuntime runtime) {
    myRuntime = runtime;
    mySemaphore = new Semaphore();
    // Taken here so that wait4terminal blocks from the start; only attach releases it.
    mySemaphore.down();
  }

  public static RemoteDockerApplicationRuntime create(RemoteDockerRuntime runtime, DockerAgentContainer container) {
    return new RemoteDockerApplicationRuntime(runtime, container);
  }

  public static RemoteDockerApplicationRuntime create(RemoteDockerRuntime runtime,
                                                      DockerAgentDeploymentConfig dockerAgentDeploymentConfig) throws ServerRuntimeException {
    RemoteDockerApplicationRuntime result = new RemoteDockerApplicationRuntime(runtime);
    result.create(dockerAgentDeploymentConfig, runtime.getProject());
    return result;
  }

  public void start() throws ServerRuntimeException {
    executeAgentTask(myContainer.startContainer());
  }

  public void attach() throws ServerRuntimeException {
    myAttachResult = RemoteDockerRuntimeUtil.executeAgentTask(() -> {
      try {
        return DockerRemoteUtilsKt.attach(myContainer);
      }
      catch (Exception e) {
        // Releasing on failure keeps a thread in wait4terminal from blocking forever when the
        // attach never happens.
        mySemaphore.up();
        throw new ServerRuntimeException(e);
      }
    });
    // The semaphore opens once the attached session's close promise completes.
    myAttachResult.getClosePromise().thenAccept(aVoid -> mySemaphore.up());
  }

  public void startAndAttach() throws ServerRuntimeException {
    // Attaching before starting puts the streams in place before the container begins to run.
    attach();
    start();
  }

  public @NotNull ProcessOutput exec(String @NotNull [] command) throws IOException, ServerRuntimeException {
    ProcessOutput result = new ProcessOutput();
    // Unlike execWithoutTty, this passes true and no working directory or environment. Output
    // chunks are appended to the result as they arrive, and the exit code comes from the completed
    // future.
    Integer exitCode = executeAgentTask(DockerRemoteUtilsKt.execCommand(myContainer, command, true,
                                                                        s -> result.appendStdout(s),
                                                                        s -> result.appendStderr(s)));
    result.setExitCode(exitCode);
    return result;
  }

  public @NotNull ProcessOutput execWithoutTty(String @NotNull [] command, @Nullable String workingDir,
                                               @NotNull List<String> envVars)
    throws ServerRuntimeException {
    ProcessOutput result = new ProcessOutput();
    Integer exitCode = executeAgentTask(DockerRemoteUtilsKt.execCommand(myContainer, command, false,
                                                                        null,
                                                                        workingDir, envVars,
                                                                        stdOut -> result.appendStdout(stdOut),
                                                                        stdError -> result.appendStderr(stdError)));
    result.setExitCode(exitCode);
    return result;
  }


  private void create(DockerAgentDeploymentConfig config, @Nullable Project project)
    throws ServerRuntimeException {
    DockerAgentPathMapper pathMapper = new DockerAgentPathMapperImpl(project, myRuntime.getAccount());
    DockerAgentDeployment deployment = getAgent().createDeployment(config, pathMapper);
    // Blocks until deployment completes, then takes the newly created container from the result.
    final DockerAgentApplication.ContainerUpdateResult result = executeAgentTask(deployment.deployAsync(null));
    myContainer = result.getCreatedAgentContainer();
  }

  public ProcessOutput startAndGetOutput() throws ServerRuntimeException, IOException {
    try {
      startAndAttach();
      return wait4AndGetOutput();
    }
    finally {
      // Runs even when attach, start or the wait throws, so the container and its volumes are
      // removed on every path.
      removeContainerWithVolumes();
    }
  }

  /**
   * Failures are only logged at info level and never rethrown, so cleanup in a finally block
   * cannot replace the caller's own exception.
   */
  public void removeContainer() {
    try {
      executeAgentTask(myContainer.deleteContainer());
    }
    catch (ServerRuntimeException e) {
      LOG.info(e.getMessage());
    }
  }

  public void removeContainerWithVolumes() {
    try {
      executeAgentTask(myContainer.deleteContainerWithVolumes());
    }
    catch (ServerRuntimeException e) {
      LOG.info(e.getMessage());
    }
  }

  private void stopContainerImmediate() {
    try {
      executeAgentTask(myContainer.stopContainer());
    }
    catch (ServerRuntimeException e) {
      LOG.info(e.getMessage());
    }
  }

  /**
   * Every blocking wait on an agent future in this class goes through this method or the same
   * utility directly, as attach does.
   */
  public <T> T executeAgentTask(final CompletableFuture<T> future) throws ServerRuntimeException {
    return RemoteDockerRuntimeUtil.executeAgentTask(future);
  }

  public @NotNull InputStream getStdout() {
    return myAttachResult.getStdout();
  }

  public @NotNull InputStream getStderr() {
    return myAttachResult.getStderr();
  }

  public @NotNull OutputStream getStdin() {
    return myAttachResult.getStdin();
  }

  /**
   * Blocks until attach releases the semaphore, either after the attached session closes or after
   * attaching failed. With no prior attach call it waits indefinitely.
   */
  public void wait4terminal() {
    mySemaphore.waitFor();
  }

  public int wait4Exit() throws ServerRuntimeException {
    return executeAgentTask(myContainer.waitForExit());
  }

  public ProcessOutput wait4AndGetOutput() throws IOException, ServerRuntimeException {
    ProcessOutput result = new ProcessOutput();
    // Consumers start reading both streams before the wait for exit. Their collected text is read
    // only after the exit code arrives.
    ProgressIndicator progressIndicator = ProgressManager.getInstance().getProgressIndicator();
    InputStreamConsumer stdoutConsumer = InputStreamConsumer.consume(myAttachResult.getStdout());
    InputStreamConsumer stderrConsumer = InputStreamConsumer.consume(myAttachResult.getStderr());
    // When the current indicator accepts delegates, cancelling it stops the container from a
    // pooled thread, so the wait below can end without the container finishing on its own.
    if (progressIndicator instanceof ProgressIndicatorEx) {
      ((ProgressIndicatorEx)progressIndicator).addStateDelegate(new AbstractProgressIndicatorExBase() {
        @Override
        public void cancel() {
          ApplicationManager.getApplication().executeOnPooledThread(() -> {
            stopContainerImmediate();
          });
        }
      });
    }

    int exitCode = wait4Exit();
    result.setExitCode(exitCode);
    result.appendStdout(stdoutConsumer.wait4Result());
    result.appendStderr(stderrConsumer.wait4Result());

    return result;
  }


  public DockerAgentContainerInfo inspect() throws ServerRuntimeException {
    return myContainer.getInfo();
  }

  public RemoteDockerRuntime getDockerRuntime() {
    return myRuntime;
  }

  public DockerAgent getAgent() {
    return myRuntime.getAgent();
  }

  public DockerAgentContainer getAgentContainer() {
    return myContainer;
  }

  /**
   * The container and its volumes are removed after the download whether or not it succeeded; no
   * remote path filter is applied.
   */
  public void downloadDirectoryAndRemove(String sourceDirPath,
                                         File targetDir,
                                         Map<String, String> remoteToLocalPathName,
                                         String machineName)
    throws IOException, ServerRuntimeException {
    try {
      downloadDirectory(sourceDirPath, targetDir, remoteToLocalPathName, machineName, null);
    }
    finally {
      removeContainerWithVolumes();
    }
  }

  public void downloadDirectory(final @NotNull String resourcePath,
                                final @NotNull File targetFile,
                                final @Nullable Map<String, String> remoteToLocalPathName,
                                final @Nullable String machineName,
                                final @Nullable Predicate<String> remotePathFilter)
    throws IOException, ServerRuntimeException {
    RemoteDockerRuntimeUtil.download(myContainer, resourcePath, targetFile, remoteToLocalPathName, machineName, remotePathFilter);
  }

  static @NotNull String replacePathPrefix(@NotNull String path, @NotNull String newPrefix) {
    return RemoteDockerRuntimeUtil.replacePathPrefix(path, newPrefix);
  }

  public String getContainerId() {
    return getAgentContainer().getContainerId();
  }

  public void setWindowSize(int width, int height) {
    getAgent().resizeContainerTty(myContainer.getContainerId(), width, height);
  }


  public interface ImageInitializer {
    void init() throws IOException, ServerRuntimeException;
  }

  public static RemoteDockerApplicationRuntime createWithImageInitialization(
    RemoteDockerRuntime dockerAgentInContainerRuntime,
    DockerAgentDeploymentConfig config,
    ImageInitializer imageInitializer)
    throws ServerRuntimeException, IOException {
    try {
      // A WrappedNotFoundException from the first attempt runs the initializer and leads to
      // exactly one retry. Any failure of the retry propagates to the caller.
      return create(dockerAgentInContainerRuntime, config);
    }
    catch (WrappedNotFoundException notFoundException) {
      LOG.debug("Image {", Arrays.toString(config.getImageTags()), "} has not been found", notFoundException);
      imageInitializer.init();

      return create(dockerAgentInContainerRuntime, config);
    }
  }

  public static RemoteDockerApplicationRuntime createWithPullImage(RemoteDockerRuntime dockerAgentInContainerRuntime,
                                                                   DockerAgentDeploymentConfig config)
    throws IOException, ServerRuntimeException {
    String[] imageTags = config.getImageTags();
    // A pull needs one name, so zero or several tags are rejected. For example, tags [a, b] fail
    // here with an IOException before any deployment is tried.
    if (imageTags.length != 1) {
      throw new IOException("Exactly one image tag or ID is required: " + Arrays.toString(imageTags));
    }
    String imageName = imageTags[0];

    // The pull runs only if the first deployment attempt reports the image as not found.
    return createWithImageInitialization(dockerAgentInContainerRuntime, config, () -> dockerAgentInContainerRuntime.pullImage(imageName));
  }
}
