/*
 * Gives Jackson the generic type needed to parse a V2Catalog.
 */
package com.intellij.docker.agent.registry.model

import com.fasterxml.jackson.core.type.TypeReference

internal class DockerV2RegistryDockerV2RegistryInvokeSuspendInlinedMapJsonToClosure1x4x2x1 : TypeReference<V2Catalog>()
