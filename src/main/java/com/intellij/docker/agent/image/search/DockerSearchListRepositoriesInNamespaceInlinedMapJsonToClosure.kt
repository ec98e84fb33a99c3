/*
 * Jackson type token holding DockerHubRepository.SinglePage for deserializing one result page.
 */
package com.intellij.docker.agent.image.search

import com.fasterxml.jackson.core.type.TypeReference

class DockerSearchListRepositoriesInNamespaceInlinedMapJsonToClosure : TypeReference<DockerHubRepository.SinglePage>()
