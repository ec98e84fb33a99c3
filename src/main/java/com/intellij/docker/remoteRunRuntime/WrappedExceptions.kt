package com.intellij.docker.remoteRunRuntime

import com.intellij.remoteServer.util.ServerRuntimeException

/** An agent failure whose message names the engine's NotFoundException, e.g. a missing image or container. */
class WrappedNotFoundException(message: String) : ServerRuntimeException(message)

/** An agent failure whose message names the engine's InternalServerErrorException. */
class WrappedInternalServerErrorException(message: String) : ServerRuntimeException(message)

/** An agent failure whose message names the engine's NotModifiedException, e.g. starting a running container. */
class WrappedNotModifiedException(message: String) : ServerRuntimeException(message)

/** An agent failure whose message names the engine's ConflictException, e.g. a container name in use. */
class WrappedConflictException(message: String) : ServerRuntimeException(message)
