/*
 * Subclassing Jackson's TypeReference gives a type token for reading JSON into DockerCli.Context.
 */
package com.intellij.docker.agent.cli

import com.fasterxml.jackson.core.type.TypeReference

class DockerCliContextsLsLambdaStubForInliningInlinedMapJsonToClosure0x1 : TypeReference<DockerCli.Context>()
