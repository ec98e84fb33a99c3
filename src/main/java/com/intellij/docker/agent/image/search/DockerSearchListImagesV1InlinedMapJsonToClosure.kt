/*
 * Jackson type token holding DockerSearch.SearchResultV1.SinglePage for one page of results.
 */
package com.intellij.docker.agent.image.search

import com.fasterxml.jackson.core.type.TypeReference

internal class DockerSearchListImagesV1InlinedMapJsonToClosure : TypeReference<DockerSearch.SearchResultV1.SinglePage>()
