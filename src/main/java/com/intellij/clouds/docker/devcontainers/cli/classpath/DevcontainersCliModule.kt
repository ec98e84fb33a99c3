/*
 * Declares the runtime modules and libraries of the devcontainers CLI, each paired with the name
 * of one class it contains, and turns them into loaded Class objects on request. The getter loads
 * the classes by name, all module entries first and then all library entries, each list in the
 * order written. A load that fails with an Error is rethrown as IllegalStateException naming both
 * the class and the module or library it was listed under. Nothing is cached, so each read of the
 * property repeats every lookup.
 */
package com.intellij.clouds.docker.devcontainers.cli.classpath

import org.jetbrains.annotations.ApiStatus

/**
 * Both lists are fixed when the object initializes, and the object holds no other state.
 */
@ApiStatus.Internal
object DevcontainersCliModule {
  /**
   * Public constant that also serves as the name of the first module entry.
   */
  const val MODULE_NAME = "intellij.clouds.docker.devcontainers.cli"
  /**
   * Only className is used to load a class; the module name appears only in the failure message.
   */
  private val MODULES = listOf(
    ModuleResolveSpec(MODULE_NAME, "com.intellij.clouds.docker.devcontainers.cli.Main"),
    ModuleResolveSpec("intellij.clouds.docker.agent", "com.intellij.docker.agent.DockerAgent"),
    ModuleResolveSpec("intellij.platform.bootstrap.coroutine", "kotlin.coroutines.jvm.internal.DebugProbesKt"),
    ModuleResolveSpec("intellij.platform.util.coroutines", "com.intellij.platform.util.coroutines.CoroutineScopeKt"),
    ModuleResolveSpec("intellij.platform.remoteServers.agent.rt", "com.intellij.remoteServer.agent.RemoteAgent")
  )
  /**
   * A library label may repeat to cover several packages. One class name,
   * io.ktor.serialization.Configuration, is listed under two labels, so the result holds that same
   * Class twice because duplicates are not removed.
   */
  private val LIBRARIES = listOf(
    LibraryResolveSpec("Guava", "com.google.common.util.concurrent.internal.InternalFutureFailureAccess"),
    LibraryResolveSpec("Guava", "com.google.common.annotations.Beta"),
    LibraryResolveSpec("Guava", "com.google.j2objc.annotations.J2ObjCIncompatible"),
    LibraryResolveSpec("bouncy-castle-provider", "org.bouncycastle.cert.AttributeCertificateHolder"),
    LibraryResolveSpec("bouncy-castle-provider", "org.bouncycastle.LICENSE"),
    LibraryResolveSpec("bouncy-castle-provider", "org.bouncycastle.asn1.bsi.BSIObjectIdentifiers"),
    LibraryResolveSpec("com.github.docker-java:docker-java-api:3.3.0", "com.github.dockerjava.api.DockerClient"),
    LibraryResolveSpec("com.github.docker-java:docker-java-core:3.3.0", "com.github.dockerjava.core.InvocationBuilder"),
    LibraryResolveSpec("com.github.docker-java:docker-java-transport-httpclient5:3.3.0", "com.github.dockerjava.httpclient5.ApacheDockerHttpClient"),
    LibraryResolveSpec("com.github.docker-java:docker-java-transport-httpclient5:3.3.0", "org.apache.hc.client5.http.AuthenticationStrategy"),
    LibraryResolveSpec("com.github.docker-java:docker-java-transport-httpclient5:3.3.0", "org.apache.hc.core5.annotation.Contract"),
    LibraryResolveSpec("com.github.docker-java:docker-java-transport:3.3.0", "com.github.dockerjava.transport.DockerHttpClient"),
    LibraryResolveSpec("commons-cli", "org.apache.commons.cli.AlreadySelectedException"),
    LibraryResolveSpec("commons-compress", "org.apache.commons.compress.MemoryLimitException"),
    LibraryResolveSpec("commons-io", "org.apache.commons.io.ByteOrderMark"),
    LibraryResolveSpec("commons-lang3", "org.apache.commons.lang3.AnnotationUtils"),
    LibraryResolveSpec("jackson", "com.fasterxml.jackson.core.Base64Variant"),
    LibraryResolveSpec("jackson-databind", "com.fasterxml.jackson.annotation.JacksonAnnotation"),
    LibraryResolveSpec("jackson-databind", "com.fasterxml.jackson.databind.AbstractTypeResolver"),
    LibraryResolveSpec("jackson-dataformat-yaml", "com.fasterxml.jackson.dataformat.yaml.JacksonYAMLParseException"),
    LibraryResolveSpec("jackson-module-kotlin", "com.fasterxml.jackson.module.kotlin.ArgumentBucket"),
    LibraryResolveSpec("javax.activation", "javax.activation.FileDataSource"),
    LibraryResolveSpec("jetbrains-annotations", "org.jetbrains.annotations.BlockingExecutor"),
    LibraryResolveSpec("jna", "com.sun.jna.AltCallingConvention"),
    LibraryResolveSpec("jna", "com.sun.jna.platform.DesktopWindow"),
    LibraryResolveSpec("kotlin-reflect", "kotlin.reflect.full.IllegalCallableAccessException"),
    LibraryResolveSpec("kotlin-stdlib", "kotlin.BuilderInference"),
    LibraryResolveSpec("kotlinx-collections-immutable", "kotlinx.collections.immutable.ImmutableCollection"),
    LibraryResolveSpec("kotlinx-coroutines-core", "kotlinx.coroutines.AbstractCoroutine"),
    LibraryResolveSpec("kotlinx-serialization-core", "kotlinx.serialization.BinaryFormat"),
    LibraryResolveSpec("kotlinx-serialization-json", "kotlinx.serialization.json.ClassDiscriminatorMode"),
    LibraryResolveSpec("ktor-client-auth", "io.ktor.client.plugins.auth.AtomicCounter"),
    LibraryResolveSpec("ktor-client-content-negotiation", "io.ktor.client.plugins.contentnegotiation.ContentConverterException"),
    LibraryResolveSpec("ktor-client-core", "io.ktor.client.HttpClient"),
    LibraryResolveSpec("ktor-client-core", "io.ktor.events.EventDefinition"),
    LibraryResolveSpec("ktor-client-core", "io.ktor.http.BadContentTypeFormatException"),
    LibraryResolveSpec("ktor-client-core", "io.ktor.utils.io.ByteBufferChannel"),
    LibraryResolveSpec("ktor-client-core", "io.ktor.serialization.Configuration"),
    LibraryResolveSpec("ktor-client-core", "io.ktor.util.AlwaysFailNonceManager"),
    LibraryResolveSpec("ktor-client-core", "io.ktor.websocket.serialization.WebsocketChannelSerializationKt"),
    LibraryResolveSpec("ktor-client-core", "io.ktor.websocket.CloseReason"),
    LibraryResolveSpec("ktor-client-encoding", "io.ktor.client.plugins.compression.ContentEncoder"),
    LibraryResolveSpec("ktor-client-java", "io.ktor.client.engine.java.Java"),
    LibraryResolveSpec("ktor-serialization-kotlinx-json", "io.ktor.serialization.Configuration"),
    LibraryResolveSpec("ktor-serialization-kotlinx-json", "io.ktor.serialization.kotlinx.json.JsonArraySymbols"),
    LibraryResolveSpec("ktor-serialization-kotlinx-json", "io.ktor.serialization.kotlinx.KotlinxSerializationConverter"),
    LibraryResolveSpec("pty4j", "com.pty4j.PtyProcess"),
    LibraryResolveSpec("slf4j-api", "org.slf4j.ILoggerFactory"),
  )

  /// One representative class for each module and library listed above, loaded on every access.
  val devcontainersCliModuleClasses: List<Class<*>>
    get() =
      MODULES.mapNotNull { (module, className) ->
        try {
          // The one-argument Class.forName also initializes the class, so a failing static
          // initializer surfaces here as an Error, such as ExceptionInInitializerError, along with
          // linkage errors like NoClassDefFoundError.
          Class.forName(className)
        }
        catch (error: Error) {
          // Wraps the Error as the cause, so the original stack trace is kept beneath a message
          // that points at the listed entry.
          throw IllegalStateException("Failed to load class $className from module $module", error)
        }
      } +
      LIBRARIES.mapNotNull { (library, className) ->
        try {
          // Reached only after every module class has loaded, because a module failure throws
          // before the library list is mapped.
          Class.forName(className)
        }
        catch (error: Error) {
          // Same wrapping as for modules, except that the message names the library label instead
          // of a module.
          throw IllegalStateException("Failed to load class $className from library $library", error)
        }
      }

  /**
   * A data class so the lambdas can destructure each entry into its name and class name.
   */
  private data class ModuleResolveSpec(val module: String, val className: String)
  /**
   * Kept separate from the module spec so that failure messages can say "library" rather than
   * "module".
   */
  private data class LibraryResolveSpec(val library: String, val className: String)
}
