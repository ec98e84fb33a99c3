/*
 * Turns the features listed in a devcontainer model into a build driven by a generated Dockerfile.
 * Each feature is downloaded under the working directory, its devcontainer-feature.json is parsed,
 * and the options it declares are merged with those given in devcontainer.json. The features are
 * then resolved with the override install order, and their configs are merged into the build
 * config. Finally a DevcontainerFeatureBuilder writes the Dockerfile, and the model is rewritten
 * to point at it; the returned context carries the builder's cleanup.
 */
package com.intellij.docker.agent.devcontainers.feautures

import com.fasterxml.jackson.module.kotlin.readValue
import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentImage
import com.intellij.docker.agent.devcontainers.DevcontainerBuildConfig
import com.intellij.docker.agent.devcontainers.merge.mergeWithFeatureConfigs
import com.intellij.docker.agent.devcontainers.model.DevcontainerFeature
import com.intellij.docker.agent.devcontainers.model.DevcontainerFeature.FeatureConfig
import com.intellij.docker.agent.devcontainers.model.DevcontainerFeatureSet
import com.intellij.docker.agent.i18n.DockerAgentBundle
import com.intellij.docker.agent.util.getSystemIndependentPathString
import com.intellij.docker.agent.util.json5Mapper
import com.intellij.docker.agent.util.nullize
import java.nio.file.Files
import java.nio.file.Path
import kotlin.coroutines.coroutineContext

/**
 * Reports a missing file through the proxy's printer and returns null; parsing an existing file is
 * left entirely to the JSON5 mapper.
 */
private fun loadConfig(configPath: Path, proxy: DevcontainerDataExchangeProxy): FeatureConfig? =
  if (!Files.exists(configPath)) {
    proxy.printer.printError(DockerAgentBundle.message("devcontainer.features.file.not.found", configPath))
    null
  }
  else {
    val fileContent = Files.readString(configPath)
    json5Mapper.readValue<FeatureConfig>(fileContent)
  }

private suspend fun downloadAndExtract(feature: DevcontainerFeature,
                                       workingDir: Path,
                                       proxy: DevcontainerDataExchangeProxy): FeatureExtractResult? {
  // A null path from the downloader ends here with null, so the extractor keeps the feature
  // unchanged instead of failing the whole setup.
  val featureCachePath = DevcontainerResourceDownloader.create(workingDir, DevcontainerResource.fromFeature(feature), proxy).downloadAndExtract()?.toString() ?: return null
  val configPath = Path.of(featureCachePath, "devcontainer-feature.json")
  val config = loadConfig(configPath, proxy) ?: return null
  return FeatureExtractResult(featureCachePath, config)
}

internal suspend fun setupFeatures(config: DevcontainerBuildConfig,
                                   workingDir: Path,
                                   proxy: DevcontainerDataExchangeProxy): DevcontainerBuildConfig? {
  // Null means there is nothing to set up; the private overload then returns the original config
  // with a no-op cleanup.
  val features = config.devcontainerJsonModel.featureSet?.features?.nullize() ?: return null

  // Downloads the feature and merges its declared options with the ones from devcontainer.json
  val featureExtractor: suspend DevcontainerFeature.() -> DevcontainerFeature = {
    val extracted = downloadAndExtract(this, workingDir, proxy)
    if (extracted != null)
      copy(config = extracted.config.withMergedOptions(this),
           cachePath = extracted.cachePath)
    else
      this
  }
  proxy.printer.printInfo(DockerAgentBundle.message("devcontainer.features.setting.up"))

  // resolveDependencies receives the same extractor along with the override install order, and
  // returns the final ordered feature list.
  val fullySpecifiedFeatures: List<DevcontainerFeature> = features.map { featureExtractor(it) }
  val featureSet = DevcontainerFeatureSet(fullySpecifiedFeatures).resolveDependencies(config.devcontainerJsonModel.overrideFeatureInstallOrder.orEmpty(), featureExtractor)
  // Configs are merged in resolved order, and the feature set is then replaced so later steps see
  // cache paths and merged options.
  val mergedConfig = config.mergeWithFeatureConfigs(featureSet.map { it.config })
  return mergedConfig.copy(
    devcontainerJsonModel = mergedConfig.devcontainerJsonModel.copy(
      featureSet = mergedConfig.devcontainerJsonModel.featureSet?.copy(features = featureSet)
    )
  )
}

/**
 * Builds a RemoteProxy from the message printer found in the current coroutine context.
 */
internal suspend fun setupFeatures(config: DevcontainerBuildConfig,
                                   image: DockerAgentImage,
                                   agent: DockerAgent,
                                   workingDir: Path): DevcontainerFeaturesContext =
  setupFeatures(config, image, agent, workingDir,
                DevcontainerDataExchangeProxy.RemoteProxy(DevcontainerDataExchangeProxy.getCurrMessagesPrinter(coroutineContext)))

private suspend fun setupFeatures(config: DevcontainerBuildConfig,
                                  image: DockerAgentImage,
                                  agent: DockerAgent,
                                  workingDir: Path,
                                  proxy: DevcontainerDataExchangeProxy): DevcontainerFeaturesContext {
  val fullySpecifiedConfig = setupFeatures(config, workingDir, proxy) ?: return DevcontainerFeaturesContext(config) {}
  val builder = DevcontainerFeatureBuilder(image, workingDir, coroutineContext, agent, fullySpecifiedConfig)
  // Stored relative to workingDir with system-independent separators; if no Dockerfile is
  // produced, dockerFile becomes null.
  val relativeDockerfile = builder.setupDockerFile()?.let { workingDir.relativize(it).getSystemIndependentPathString() }
  // Context, build.dockerfile and image are cleared, so the model refers only to the generated
  // Dockerfile.
  val newConfig = fullySpecifiedConfig.copy(devcontainerJsonModel = fullySpecifiedConfig.devcontainerJsonModel.copy(
    dockerFile = relativeDockerfile,
    context = null,
    build = fullySpecifiedConfig.devcontainerJsonModel.build?.copy(dockerfile = null),
    image = null
  ))
  return DevcontainerFeaturesContext(newConfig) { builder.cleanup() }
}

/**
 * Options declared by the downloaded feature win by name, merged with the user's value when one
 * exists; user-only options are kept. Example: user {a, b}, declared {a, c} gives b from the user,
 * a as user a merged with declared a, and c as declared.
 */
private fun FeatureConfig.withMergedOptions(feature: DevcontainerFeature): FeatureConfig = copy(
  options = options.orEmpty().mapValues { (name, featureOption) ->
    val originalOption = feature.config.options?.get(name)
    originalOption?.mergeWith(featureOption) ?: featureOption
  }.let { feature.config.options.orEmpty() + it }
)
