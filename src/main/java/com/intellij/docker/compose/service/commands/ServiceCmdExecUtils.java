/*
 * Builds and writes Docker Compose configurations for service commands and reads container names
 * back from Compose and docker output. createConfigurationBuilder returns either a V1 or a V2
 * builder, and that concrete class decides which branch setupSharedVolume takes and whether
 * assertVolumesFromOptionSupported passes. With a V1 builder the shared volume is attached through
 * a read-only volumes_from entry. With a V2 builder it becomes a top-level named volume that is
 * bound into the service. Configurations are serialized either next to a user compose file or into
 * a unique temp file under TEMP_DIR. The class holds no mutable state beyond its constants, and
 * saveAllDocumentsAsIs must run on the event dispatch thread.
 */
package com.intellij.docker.compose.service.commands;

import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.docker.agent.compose.beans.DockerComposeConfiguration;
import com.intellij.docker.agent.compose.beans.DockerComposeConfigurationBuilder;
import com.intellij.docker.agent.compose.beans.DockerComposeConfigurationSerializer;
import com.intellij.docker.agent.compose.beans.DockerComposeServiceBuilder;
import com.intellij.docker.agent.compose.beans.DockerComposeVersion;
import com.intellij.docker.agent.compose.beans.v1.DockerComposeConfigurationV1;
import com.intellij.docker.agent.compose.beans.v1.DockerComposeConfigurationV1Builder;
import com.intellij.docker.agent.compose.beans.v2.DockerComposeConfigurationV2;
import com.intellij.docker.agent.compose.beans.v2.DockerComposeConfigurationV2Builder;
import com.intellij.docker.agent.compose.beans.v2.DockerComposeServiceV2Builder;
import com.intellij.docker.agent.compose.parser.PureDockerComposeConfigurationParser;
import com.intellij.docker.agent.settings.DockerEnvVar;
import com.intellij.docker.agent.settings.DockerVolumeBinding;
import com.intellij.docker.agent.settings.DockerVolumeBindingImpl;
import com.intellij.docker.agent.settings.DockerVolumesFrom;
import com.intellij.docker.agent.util.DockerComposeUtilsKt;
import com.intellij.docker.agent.util.DockerErrorUtilKt;
import com.intellij.docker.compose.DockerComposeIntegrationService;
import com.intellij.docker.compose.configuration.beans.parse.DockerComposeConfigurationParserUtil;
import com.intellij.docker.compose.configuration.beans.parse.DockerComposeFileConfigurationProvider;
import com.intellij.docker.i18n.DockerBundle;
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remoteServer.util.ServerRuntimeException;
import com.intellij.util.ArrayUtil;
import com.intellij.util.concurrency.ThreadingAssertions;
import com.intellij.util.containers.ContainerUtil;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ServiceCmdExecUtils {
  private static final Logger LOG = Logger.getInstance(ServiceCmdExecUtils.class);
  public static final String GENERATED_COMPOSE_FILE_SUFFIX = "generated.override";
  public static final String EMPTY_COMMAND = "";
  /**
   * Prefix of the temp override files made by createTempDockerComposeOverrideYml;
   * FileUtil.createTempFile puts a generated part between it and YML_EXTENSION, so repeated calls
   * do not collide.
   */
  private static final String DOCKER_COMPOSE_OVERRIDE = "docker-compose.override.";
  private static final String YML_EXTENSION = ".yml";

  /**
   * Used with matches(), so the whole line must have the form "$docker start <name>"; the name
   * group takes everything after that single space, including trailing blanks, which
   * parseDockerStartCmd trims.
   */
  private static final Pattern DOCKER_START_PATTERN =
    Pattern.compile("\\$docker start (?<name>.+)");

  public static final Path TEMP_DIR = Paths.get(PathManager.getTempPath()).resolve("docker_compose");

  /**
   * Variable names that filterDockerEnvs drops, matched exactly and case-sensitively.
   */
  private static final Set<String> DOCKER_ENV_VARS = Set.of("DOCKER_HOST", "DOCKER_TLS_VERIFY", "DOCKER_CERT_PATH");

  /**
   * Command of the helper service made by setupSharedService; NETWORK_MODE_NONE below gives that
   * service no network.
   */
  public static final String BIN_TRUE_CMD = "/bin/true";
  private static final String NETWORK_MODE_NONE = "none";

  private ServiceCmdExecUtils() {
  }

  /**
   * The format version is parsed from the first path only, so the list must not be empty, while
   * the provider parses all paths. The visitor returns a V1 builder for a V1 result. It also
   * returns one for a V2 result when the first file reports V1. Otherwise it returns a V2 builder
   * with the explicit version, if any, and every given named volume; volumes are ignored for V1
   * builders.
   */
  public static @NotNull DockerComposeConfigurationBuilder<?, ?, ?> createConfigurationBuilder(
    @NotNull List<Path> configurationPaths,
    @NotNull Collection<String> volumes,
    @NotNull DockerCloudConfiguration config) throws IOException {
    DockerComposeVersion version = new PureDockerComposeConfigurationParser().parseVersion(
      configurationPaths.get(0).toAbsolutePath().toString());
    DockerComposeFileConfigurationProvider configurationProvider = DockerComposeFileConfigurationProvider.getInstance();
    DockerComposeConfigurationBuilder<?, ?, ?> configurationBuilder = configurationProvider.getConfigFor(config,
                                                                                                         ContainerUtil.map(
                                                                                                           configurationPaths,
                                                                                                           configurationPath -> configurationPath
                                                                                                             .toAbsolutePath()
                                                                                                             .toString()))
      .accept(
        new DockerComposeConfiguration.Visitor<>() {
          @Override
          public DockerComposeConfigurationV1Builder visit(@NotNull DockerComposeConfigurationV1 configuration) {
            return new DockerComposeConfigurationV1Builder();
          }

          @Override
          public DockerComposeConfigurationBuilder<?, ?, ?> visit(@NotNull DockerComposeConfigurationV2 configuration) {
            // The first file's own version overrides the merged V2 result, so a V1 first file
            // still yields a V1 builder.
            if (version instanceof DockerComposeVersion.V1) {
              return new DockerComposeConfigurationV1Builder();
            }
            else {
              DockerComposeConfigurationV2Builder builder = new DockerComposeConfigurationV2Builder();
              if (version instanceof DockerComposeVersion.Explicit) {
                builder.withVersion(((DockerComposeVersion.Explicit)version).getVersion());
              }
              for (String volume : volumes) {
                builder.addVolume(volume);
              }
              return builder;
            }
          }
        });
    return configurationBuilder;
  }

  /**
   * Keeps only host paths that DockerComposeUtilsKt classifies as named-volume references, in
   * first-seen order with duplicates dropped; a null array gives an empty immutable set, and
   * bindings with a null host path are skipped.
   */
  public @NotNull static Set<String> collectNamedVolumes(DockerVolumeBinding @Nullable [] bindings) {
    if (bindings == null) {
      return Collections.emptySet();
    }

    Set<String> volumes = new LinkedHashSet<>();
    for (DockerVolumeBinding bind : bindings) {
      String bindPath = bind.getHostPath();
      if (bindPath != null && DockerComposeUtilsKt.isDockerComposeNamedVolumeBind(bindPath)) {
        volumes.add(bindPath);
      }
    }
    return volumes;
  }

  public static @NotNull File createTempDockerComposeOverrideYml() throws IOException {
    File tempDir = TEMP_DIR.toFile();
    File f = FileUtil.createTempFile(tempDir, DOCKER_COMPOSE_OVERRIDE, YML_EXTENSION, true);
    return f;
  }

  /**
   * Returns the last line of the trimmed output. For "Creating x\r\nproj_web_1\n", trimming drops
   * the final break, the last \n sits just before "proj_web_1", and that is returned. With no
   * break, lastLineBreak is -1 and the whole trimmed text is returned; taking the max of \n and \r
   * handles CRLF and lone CR.
   */
  public static @NotNull String parseServiceContainerName(@NotNull String stdout) {
    final String trimmedStdout = StringUtil.trim(stdout);   // Trim an output to get it safely without spaces / tabs
    final int lastLineBreak = Math.max(trimmedStdout.lastIndexOf("\n"), trimmedStdout.lastIndexOf("\r"));
    return trimmedStdout.substring(lastLineBreak + 1).trim();
  }

  /**
   * For "$docker start web_1 " the result is "web_1"; any text before the "$", or a different
   * command, gives null.
   */
  public static @Nullable String parseDockerStartCmd(@NotNull String s) {
    Matcher matcher = DOCKER_START_PATTERN.matcher(s);
    if (matcher.matches()) {
      return matcher.group("name").trim();
    }
    return null;
  }

  /**
   * Tries the patterns in iteration order and returns the first matcher that matches the whole
   * string, so the caller can read its named groups.
   */
  static @NotNull Optional<Matcher> matches(@NotNull String s, @NotNull Iterable<Pattern> patterns) {
    for (Pattern pattern : patterns) {
      Matcher matcher = pattern.matcher(s);
      if (matcher.matches()) {
        return Optional.of(matcher);
      }
    }
    return Optional.empty();
  }

  /**
   * Scans only stderr, skipping blank lines. Each line is tested first against the volume/network
   * patterns, then against Starting/Creating/Recreating, and then against "is up-to-date".
   * Ignoring first matters: "Creating volume "v" with local driver" would otherwise match the
   * Creating pattern and be reported as a container. "Recreating proj_db_1" adds "proj_db_1" to
   * allServices only, and "proj_db_1 is up-to-date" adds it to both sets.
   */
  public static @NotNull ServiceContainers listServiceContainerNames(@NotNull ProcessOutput dockerComposeProcessOutput) {
    Set<String> allServices = new LinkedHashSet<>();
    List<Pattern> ignorePatterns = Arrays.asList(Pattern.compile("Creating volume \".*\" with .* driver"),
                                                 Pattern.compile("Creating network \".*\" with .* driver"));
    List<Pattern> upToDatePatterns = Collections.singletonList(Pattern.compile("(?<container>.*) is up-to-date"));
    List<Pattern> patterns = Collections.singletonList(Pattern.compile("(?:Starting|Creating|Recreating) (?<container>.+)"));
    Set<String> upToDateServices = new LinkedHashSet<>();
    boolean allErrLinesMatched = true;
    for (String line : dockerComposeProcessOutput.getStderrLines()) {
      if (StringUtil.isNotEmpty(line)) {
        Optional<Matcher> ignoreMatcher = matches(line, ignorePatterns);
        boolean matched = ignoreMatcher.isPresent();
        if (!matched) {
          Optional<Matcher> matcher = matches(line, patterns);
          if (matcher.isPresent()) {
            final String serviceContainerName = matcher.get().group("container").trim();
            allServices.add(serviceContainerName);
            matched = true;
          }
        }
        if (!matched) {
          Optional<Matcher> matcher = matches(line, upToDatePatterns);
          if (matcher.isPresent()) {
            final String serviceContainerName = matcher.get().group("container").trim();
            allServices.add(serviceContainerName);
            upToDateServices.add(serviceContainerName);
            matched = true;
          }
        }
        // Unmatched lines do not fail the parse; they only trigger the debug dump below.
        if (!matched) {
          allErrLinesMatched = false;
        }
      }
    }
    if (!allErrLinesMatched && LOG.isDebugEnabled()) {
      LOG.debug("Failed to locate container names in every line of Docker Compose output.\nstderr:\n",
                dockerComposeProcessOutput.getStderr(),
                "\nstdout:\n" + dockerComposeProcessOutput.getStdout());
    }
    return new ServiceContainers(allServices, upToDateServices);
  }

  /**
   * Prefers the Docker-specific message pulled from the exception, then getMessage, and falls back
   * to toString so the result is never null.
   */
  public static @NotNull String extractErrorMessage(@NotNull ServerRuntimeException e) {
    String msg = DockerErrorUtilKt.extractDockerErrorMessage(e);
    if (msg != null) {
      return msg;
    }
    String message = e.getMessage();
    return message != null ? message : e.toString();
  }

  /**
   * Builds a new list in the original order and leaves the input untouched; variables with a null
   * name are kept.
   */
  public static @NotNull List<DockerEnvVar> filterDockerEnvs(@NotNull List<DockerEnvVar> vars) {
    List<DockerEnvVar> result = new ArrayList<>();
    for (DockerEnvVar var : vars) {
      String name = var.getName();
      if (name != null && DOCKER_ENV_VARS.contains(name)) {
        continue;
      }
      result.add(var);
    }
    return result;
  }

  /**
   * Does nothing when the command has no shared volume. For a V1 builder the shared container is
   * added as a read-only volumes_from entry. For a V2 builder the integration service first
   * pre-populates the volume using the project name, configuration paths, builder version and
   * command envs. The named volume is then declared and bound. Any other builder class throws
   * IllegalStateException.
   */
  public static void setupSharedVolume(@NotNull DockerComposeConfigurationBuilder<?, ?, ?> configurationBuilder,
                                       @NotNull DockerComposeServiceBuilder<?, ?> serviceBuilder,
                                       @NotNull AbstractServiceCmd<?> cmd,
                                       @NotNull List<Path> configurationPaths,
                                       DockerVolumeBinding @Nullable [] bindings) {
    SharedVolume sharedVolume = cmd.getSharedVolume();
    if (sharedVolume != null) {
      if (configurationBuilder instanceof DockerComposeConfigurationV1Builder) {
        setupSharedVolumesFrom(serviceBuilder, cmd, sharedVolume);
      }
      else if (configurationBuilder instanceof DockerComposeConfigurationV2Builder configurationV2Builder) {
        String version = configurationV2Builder.getVersion();
        RemoteDockerRuntime dockerRuntime = cmd.getDockerRuntime();
        DockerComposeIntegrationService.getInstance()
          .prePopulateSharedVolume(dockerRuntime, cmd.getProjectName(), configurationPaths, version, sharedVolume, cmd.getEnvs());
        setupSharedServiceVolume(configurationV2Builder, serviceBuilder, bindings, sharedVolume);
      }
      else {
        throw new IllegalStateException("Unsupported Docker Compose version");
      }
    }
  }

  /**
   * Only V2 builders with an explicit version are checked, and the major version must be exactly
   * "2". So "2.4" passes and "3.8" throws IllegalArgumentException, while V1 builders and
   * versionless V2 builders pass.
   */
  public static void assertVolumesFromOptionSupported(@NotNull DockerComposeConfigurationBuilder<?, ?, ?> builder) {
    if (builder instanceof DockerComposeConfigurationV2Builder) {
      String version = ((DockerComposeConfigurationV2Builder)builder).getVersion();
      if (version != null) {
        String majorVersion = DockerComposeConfigurationParserUtil.getMajorVersion(version);
        if (!"2".equals(majorVersion)) {
          throw new IllegalArgumentException("Unsupported docker compose configuration version: " + version);
        }
      }
    }
  }

  /**
   * Builds a standalone V2 configuration with one top-level named volume and one helper service.
   * That service runs the shared image with /bin/true, mounts the named volume at the image's
   * volume path, and has network mode none. The given version, possibly null, is passed to
   * withVersion unchanged.
   */
  public static @NotNull DockerComposeConfigurationV2 setupSharedService(@Nullable String configurationVersion,
                                                                         @NotNull SharedVolume sharedVolume) {
    DockerComposeConfigurationV2Builder configurationBuilder = new DockerComposeConfigurationV2Builder();
    configurationBuilder.withVersion(configurationVersion);
    if (LOG.isDebugEnabled()) {
      LOG.debug("Create service " + sharedVolume.getServiceName() +
                " to share " + sharedVolume.getImage() +
                " image volume " + sharedVolume.getVolumePath() +
                " using named volume " + sharedVolume.getVolumeName());
    }
    configurationBuilder.addVolume(sharedVolume.getVolumeName());

    final DockerVolumeBindingImpl binding =
      new DockerVolumeBindingImpl(sharedVolume.getVolumePath(), sharedVolume.getVolumeName(), true);

    // The cast is needed because the chained with* calls return the general service builder type,
    // while withNetworkMode is called on the V2 service builder.
    DockerComposeServiceV2Builder helpersServiceBuilder = configurationBuilder.addService(sharedVolume.getServiceName());
    ((DockerComposeServiceV2Builder)helpersServiceBuilder.withCommand(BIN_TRUE_CMD)
      .withImage(sharedVolume.getImage())
      .withBindVolumes(new DockerVolumeBinding[]{binding}))
      .withNetworkMode(NETWORK_MODE_NONE);
    return configurationBuilder.build();
  }

  /**
   * Declares the named volume at the top level of the configuration and gives the service its
   * existing bindings plus the new one; null bindings yield just the new binding through append.
   */
  private static void setupSharedServiceVolume(@NotNull DockerComposeConfigurationV2Builder configurationBuilder,
                                               @NotNull DockerComposeServiceBuilder<?, ?> serviceBuilder,
                                               DockerVolumeBinding @Nullable [] bindings,
                                               @NotNull SharedVolume sharedVolume) {
    if (LOG.isDebugEnabled()) {
      LOG.debug("Share " + sharedVolume.getImage() +
                " image volume " + sharedVolume.getVolumePath() +
                " using named volume " + sharedVolume.getVolumeName());
    }
    configurationBuilder.addVolume(sharedVolume.getVolumeName());

    DockerVolumeBindingImpl binding =
      new DockerVolumeBindingImpl(sharedVolume.getVolumePath(), sharedVolume.getVolumeName(), true);

    serviceBuilder.withBindVolumes(append(bindings, binding, DockerVolumeBinding.class));
  }

  /**
   * Keeps the command's existing volumes_from entries and appends a read-only entry for the shared
   * volume's container.
   */
  private static void setupSharedVolumesFrom(@NotNull DockerComposeServiceBuilder<?, ?> serviceBuilder,
                                             @NotNull AbstractServiceCmd<?> cmd,
                                             @NotNull SharedVolume sharedVolume) {
    LOG.debug("Using volumes_from to share " + sharedVolume + " container volume " + sharedVolume.getVolumePath());
    serviceBuilder.withVolumesFrom(append(cmd.getVolumesFrom(), readOnlyVolumesFrom(sharedVolume.getContainer()), DockerVolumesFrom.class));
  }

  /**
   * Fixed, read-only volumes_from entry for the given container.
   */
  private static @NotNull DockerVolumesFrom readOnlyVolumesFrom(@NotNull String container) {
    return new DockerVolumesFrom() {
      @Override
      public String getContainerId() {
        return container;
      }

      @Override
      public boolean isReadOnly() {
        return true;
      }
    };
  }

  /**
   * With a null source this returns a new one-element array of componentType, e.g. append(null, b,
   * DockerVolumeBinding.class) gives [b]. Otherwise it delegates to ArrayUtil.append with the same
   * component type. A null element is stored as is.
   */
  @Contract(pure = true)
  public static <T> T @NotNull [] append(T @Nullable [] src, @Nullable T element, @NotNull Class<T> componentType) {
    if (src == null) {
      T[] array = (T[])Array.newInstance(componentType, 1);
      array[0] = element;
      return array;
    }
    return ArrayUtil.append(src, element, componentType);
  }

  /**
   * Result of listServiceContainerNames: every container name seen on stderr, and the subset
   * reported as up-to-date. The sets are kept as passed in.
   */
  public static class ServiceContainers {
    private final @NotNull Set<String> myAllServices;
    private final @NotNull Set<String> myUpToDateServices;

    public ServiceContainers(@NotNull Set<String> allServices, @NotNull Set<String> upToDateServices) {
      myAllServices = allServices;
      myUpToDateServices = upToDateServices;
    }

    public @NotNull Set<String> getAllServices() {
      return myAllServices;
    }

    public @NotNull Set<String> getUpToDateServices() {
      return myUpToDateServices;
    }
  }

  /**
   * The file is placed in the general file's directory. For /p/docker-compose.yml this gives
   * /p/docker-compose.generated.override.yml. getAbsoluteFile ensures a parent directory exists
   * even for a bare relative name. A localized header comment line precedes the serialized YAML,
   * and any earlier content of the file is overwritten.
   */
  public static @NotNull File writeDockerComposeOverrideYml(@NotNull File generalFile,
                                                            @NotNull DockerComposeConfiguration configuration) throws IOException {
    // getBaseName strips only the last extension, so "a.b.yml" becomes "a.b".
    String generalFileName = FilenameUtils.getBaseName(generalFile.getName());
    String generalFileDir = generalFile.getAbsoluteFile().getParent();

    //create yml file's name like: docker-compose.generated.override.yml
    String fileName = generalFileName + "." + GENERATED_COMPOSE_FILE_SUFFIX + YML_EXTENSION;
    File file = new File(generalFileDir, fileName);
    FileUtilRt.createIfNotExists(file);

    StringWriter writer = new StringWriter();
    writer.write("# " + DockerBundle.message("GeneratedComposeFile.header") + System.lineSeparator());
    DockerComposeConfigurationSerializer.newInstance().serialize(writer, configuration);
    return doWriteComposeOverrideYml(file, writer.toString());
  }

  private static @NotNull File doWriteComposeOverrideYml(@NotNull File file, @NotNull String fileContent) throws IOException {
    LOG.debug("Writing to ", file, "\n", fileContent);
    FileUtil.writeToFile(file, fileContent, StandardCharsets.UTF_8);
    return file;
  }

  /**
   * Unlike the overload above, this writes no header and uses a new unique temp file under
   * TEMP_DIR on each call.
   */
  public static @NotNull File writeDockerComposeOverrideYml(@NotNull DockerComposeConfiguration configuration) throws IOException {
    File file = createTempDockerComposeOverrideYml();
    StringWriter writer = new StringWriter();
    DockerComposeConfigurationSerializer.newInstance().serialize(writer, configuration);
    return doWriteComposeOverrideYml(file, writer.toString());
  }

  /**
   * Must be called on the event dispatch thread, or the assertion fails. Each unsaved editor
   * document is written out as-is, so files read from disk afterwards match what the editor shows.
   */
  static void saveAllDocumentsAsIs() {
    ThreadingAssertions.assertEventDispatchThread();
    FileDocumentManager fileDocumentManager = FileDocumentManager.getInstance();
    Document[] documents = fileDocumentManager.getUnsavedDocuments();
    for (Document document : documents) {
      fileDocumentManager.saveDocumentAsIs(document);
    }
  }
}
