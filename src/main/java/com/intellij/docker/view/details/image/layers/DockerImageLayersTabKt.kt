/*
 * Holds one lazily created logger, keyed to DockerImageLayersTab.
 */
package com.intellij.docker.view.details.image.layers

import com.intellij.openapi.diagnostic.Logger

internal val logger: Logger by lazy { Logger.getInstance(DockerImageLayersTab::class.java) }
