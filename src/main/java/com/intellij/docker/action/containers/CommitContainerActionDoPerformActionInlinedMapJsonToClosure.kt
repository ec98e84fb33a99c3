/*
 * Subclassing Jackson's TypeReference keeps the generic type Map<String, Any> at runtime, so JSON
 * can be read into string-keyed maps.
 */
package com.intellij.docker.action.containers

import com.fasterxml.jackson.core.type.TypeReference

class CommitContainerActionDoPerformActionInlinedMapJsonToClosure : TypeReference<Map<String, Any>>()
