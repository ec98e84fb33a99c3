/*
 * Pairs a Podman CLI executor with an optional system connection name, which defaults to null.
 */
package com.intellij.docker.podman

import com.intellij.docker.cli.PodmanCliExecutor

data class PodmanConfigurationData(val podmanCli: PodmanCliExecutor, val systemConnection: String? = null) {

}
