/*
 * Jackson type token for reading JSON into an array of DockerCli.History.
 */
package com.intellij.docker.agent.cli

import com.fasterxml.jackson.core.type.TypeReference

class DockerCliHistoryLambdaInlinedMapJsonToClosure6x1 : TypeReference<Array<DockerCli.History>>()
