/*
 * Jackson type token holding DockerSearch.TagListV2 so a tag-list reply deserializes generically.
 */
package com.intellij.docker.agent.image.search

import com.fasterxml.jackson.core.type.TypeReference

internal class DockerSearchListImageTagsInlinedMapJsonToClosure : TypeReference<DockerSearch.TagListV2>()
