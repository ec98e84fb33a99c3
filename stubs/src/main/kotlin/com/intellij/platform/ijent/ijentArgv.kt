// Stand-in for the IDE platform's getIjentGrpcArgv: the command line that starts the remote agent binary.
package com.intellij.platform.ijent

fun getIjentGrpcArgv(remotePathToIjent: String): List<String> = listOf(remotePathToIjent, "grpc-stdio-server")
