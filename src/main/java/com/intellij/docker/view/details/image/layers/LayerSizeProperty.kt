/*
 * Shared property reference to an analyzed layer's size, for generic reads.
 */
package com.intellij.docker.view.details.image.layers

import com.intellij.docker.agent.image.layers.DockerImageLayersAnalyzer

internal val layerSizeProperty = DockerImageLayersAnalyzer.Layer::size
