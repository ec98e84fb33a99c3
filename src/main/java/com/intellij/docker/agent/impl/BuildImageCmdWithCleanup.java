package com.intellij.docker.agent.impl;

import com.github.dockerjava.api.DockerClient;
import com.github.dockerjava.api.async.ResultCallback;
import com.github.dockerjava.api.command.BuildImageCmd;
import com.github.dockerjava.api.model.BuildResponseItem;
import com.intellij.docker.agent.ApiTaskException;
import com.intellij.docker.agent.DockerAgentDeploymentConfig;
import com.intellij.docker.agent.build.ContextFolderArchive;
import com.intellij.docker.agent.build.Dockerfile;
import com.intellij.docker.agent.cli.model.DockerBuildCliParser;
import com.intellij.docker.agent.progress.ResponseItemCallbackTemplate;
import com.intellij.docker.agent.progress.TtySink;
import com.intellij.docker.agent.settings.DockerEnvVar;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Pairs a docker-java build command with an optional cleanup action that is attached to the build
 * callback. An instance holds either a ready tar stream or a Dockerfile whose context is archived
 * only when the build starts.
 */
final class BuildImageCmdWithCleanup {

  private final BuildImageCmd myCmd;
  private final Dockerfile myDockerfile;
  private final Runnable myCleanup;
  private TtySink myTtySink;

  /**
   * Creates a new instance of {@code BuildImageCmdWithCleanup} from the specified config.
   * <p>
   * The config is expected to contain the definition of the build, like the directory
   * from where to read the build context from, or the path of the Dockerfile to be used,
   * the build arguments, custom build options, etc.
   *
   * @param client the client to be used for this build command
   * @param config the definitions of the parameters for the build
   * @return an instance with all the information and commands needed to run the build
   */
  public static BuildImageCmdWithCleanup forConfig(
    @NotNull DockerClient client,
    @NotNull DockerAgentDeploymentConfig config
  ) throws IOException, ApiTaskException {
    // Tags, CLI options and build args are applied in this order to the same command object.
    BuildImageCmdWithCleanup result = doCreateForConfig(client, config);
    result.withTags(config.getImageTags());
    result.withCliOptions(config.getCustomBuildOptions());
    result.withBuildArgs(config.getBuildArgs());
    return result;
  }

  private static BuildImageCmdWithCleanup doCreateForConfig(
    @NotNull DockerClient client,
    @NotNull DockerAgentDeploymentConfig config
  ) throws IOException {
    File file = config.getFile();
    if (config.isFileArchive()) {
      // The archive is sent to the command as-is. No Dockerfile path is set and there is no
      // cleanup.
      return new BuildImageCmdWithCleanup(client, new FileInputStream(file));
    }
    else {
      File customContextFolder = config.getCustomContextFolder();
      // A custom context folder that is not the Dockerfile's own folder needs a copy of the
      // Dockerfile inside it, so the file ends up in the context archive.
      if (customContextFolder != null && (file == null || !customContextFolder.equals(file.getParentFile()))) {
        // An unused name is chosen because Files.copy without options fails when the target
        // already exists. This also keeps a user's file in the context from being overwritten.
        Path copiedDockerfile = findUnusedFileName(customContextFolder.toPath(), file.getName());
        Files.copy(file.toPath(), copiedDockerfile);
        // Deletion errors are swallowed, so a failed delete leaves the copy behind silently.
        Runnable cleanupCopiedDockerfile = () -> {
          try {
            Files.delete(copiedDockerfile);
          }
          catch (IOException ignored) {
          }
        };
        Dockerfile dockerfile = new Dockerfile(copiedDockerfile.toFile(), customContextFolder);
        return new BuildImageCmdWithCleanup(client, dockerfile, cleanupCopiedDockerfile);
      }
      else {
        // Without a separate context folder, the Dockerfile's parent folder is the build context.
        Dockerfile dockerfile = new Dockerfile(file, file.getParentFile());
        return new BuildImageCmdWithCleanup(client, dockerfile, null);
      }
    }
  }

  private BuildImageCmdWithCleanup(
    @NotNull DockerClient client,
    @NotNull InputStream tarContents
  ) {
    myTtySink = TtySink.NULL.INSTANCE;
    myCmd = client.buildImageCmd()
      .withTarInputStream(tarContents);

    // the tar stream is used as is, so there is no separate Dockerfile to track
    myDockerfile = null;
    myCleanup = null;
  }


  private BuildImageCmdWithCleanup(
    @NotNull DockerClient client,
    @NotNull Dockerfile dockerFile,
    @Nullable Runnable cleanup
  ) {
    myTtySink = TtySink.NULL.INSTANCE;
    myCmd = client.buildImageCmd()
      .withBaseDirectory(dockerFile.getBaseDirectory());
    myDockerfile = dockerFile;
    myCleanup = cleanup;
  }

  public void withTags(@Nullable String[] tags) {
    if (tags != null) {
      // Duplicate tags collapse into one entry.
      myCmd.withTags(new HashSet<>(Arrays.asList(tags)));
    }
  }

  public void withBuildArgs(@Nullable DockerEnvVar[] buildArgs) {
    if (buildArgs == null) return;
    for (DockerEnvVar next : buildArgs) {
      if (next == null) continue;
      String nextName = next.getName();
      // Entries with a null or empty name are dropped. A null value is still passed on.
      if (nextName == null || nextName.length() == 0) {
        continue;
      }
      myCmd.withBuildArg(nextName, next.getValue());
    }
  }

  public void withCliOptions(String[] cliOptions) throws ApiTaskException {
    if (cliOptions == null) {
      return;
    }
    DockerBuildCliParser parser = new DockerBuildCliParser();
    parser.parse(myCmd, cliOptions);
  }

  /**
   * Sets the {@link TtySink} to be used when reporting tty messages
   * to the user for the {@link #asyncBuildImage} method, like preparing the context archive.
   * Messages from the server side are reported using the callback when the build method is called
   * later.
   *
   * @param sink the sink to be used when reporting tty messages to the user for this command
   */
  public void withTtySink(@NotNull TtySink sink) {
    myTtySink = sink;
  }

  public void asyncBuildImage(
    @NotNull ResponseItemCallbackTemplate<BuildResponseItem> buildCallback
  ) throws ApiTaskException {
    // The cleanup, which may be null, is attached to the callback and is not run here.
    ResultCallback<BuildResponseItem> withCleanupCallback = ResponseItemCallbackTemplate.withCleanup(buildCallback, myCleanup);
    // The tar stream is built at most once. Archive-based instances already have a stream, so
    // their null Dockerfile is never used.
    if (myCmd.getTarInputStream() == null) {
      try {
        prepareTarInputStream();
      }
      catch (IOException e) {
        throw new ApiTaskException(e);
      }
    }
    myCmd.exec(withCleanupCallback);
  }

  /**
   * Prepares the tar input stream to be used by this instance and configures that information
   * in the command.
   */
  private void prepareTarInputStream() throws IOException {
    // Progress while archiving goes to the current tty sink, so withTtySink must be called before
    // the build to take effect.
    ContextFolderArchive contextFolderArchive = myDockerfile
      .buildContextFolderArchive(myTtySink);
    InputStream tarInputStream = contextFolderArchive
      .createInputStream(myTtySink);
    myCmd.withTarInputStream(tarInputStream);

    // The Dockerfile path must be relative to the archive root. For example, context /ctx with
    // /ctx/docker/Dockerfile gives docker/Dockerfile.
    String dockerfilePathRelativeToFolder = contextFolderArchive
      .pathRelativeToBase(myDockerfile.getDockerFile().toPath());
    myCmd.withDockerfilePath(dockerfilePathRelativeToFolder);
  }

  public void execBuildImage(
    @NotNull ResponseItemCallbackTemplate<BuildResponseItem> buildCallback
  ) throws ApiTaskException, InterruptedException {
    try {
      asyncBuildImage(buildCallback);
      buildCallback.awaitCompletion();
    }
    catch (RuntimeException e) {
      // Runtime failures from starting the build or waiting on it are passed to
      // ApiTaskException.rethrowSoftened.
      ApiTaskException.rethrowSoftened(e);
    }
  }

  /**
   * Tries at most ten names: the plain name, then suffixes _1 to _7, then _8 and _9 plus a
   * nanoTime suffix, e.g. Dockerfile_3. If every name exists, an IllegalStateException is thrown.
   */
  private static Path findUnusedFileName(Path folder, String namePrefix) {
    for (int i = 0; i < 10; ++i) {
      String suffix;
      if (i == 0) {
        suffix = "";
      }
      else if (i < 8) {
        suffix = "_" + i;
      }
      else {
        suffix = "_" + i + "_" + System.nanoTime();
      }
      Path nextResult = folder.resolve(namePrefix + suffix);
      if (!nextResult.toFile().exists()) {
        return nextResult;
      }
    }
    File[] files = folder.toFile().listFiles();
    if (files == null) {
      throw new IllegalStateException("Hm... No folder found: " + folder);
    }
    else {
      throw new IllegalStateException("Wow, the existing files are: " + Arrays.toString(files));
    }
  }
}
