/*
 * Gathers one representative class from this module and from each library it depends on, including
 * the Ktor client stack, into a single list. Some entries are class literals checked at compile
 * time, while others are looked up by fully qualified name at run time, so each library is tied to
 * a concrete Class object.
 */
package com.intellij.clouds.docker.devcontainers.cli.classpath

/**
 * The custom getter has no backing field, so every read builds a new list and repeats each
 * Class.forName lookup. If any named class cannot be found by the calling class's loader, the read
 * throws ClassNotFoundException rather than returning a partial list. The single-argument
 * Class.forName also initializes each class it loads, which runs its static initializers on first
 * access.
 */
val devcontainersCliModuleClasses: List<Class<*>>
  get() = listOf(
  // Own classes
  com.intellij.clouds.docker.devcontainers.cli.output.OutputRecord::class.java,

  // Dependencies
  com.intellij.docker.agent.DockerAgent::class.java,
  kotlin.jvm.internal.Intrinsics::class.java,
  org.apache.commons.cli.ParseException::class.java,
  kotlinx.coroutines.Dispatchers::class.java,
  org.slf4j.LoggerFactory::class.java,
  Class.forName("com.github.dockerjava.core.RemoteApiVersion"), // docker-java-core
  Class.forName("com.google.common.base.Preconditions"), // guava
  com.github.dockerjava.api.async.ResultCallbackTemplate::class.java, // docker-java-api
  Class.forName("com.github.dockerjava.transport.SSLConfig"), // docker-java-transport
  Class.forName("com.fasterxml.jackson.databind.Module"), // jackson-databind
  Class.forName("com.fasterxml.jackson.core.Versioned"), // jackson-core
  Class.forName("com.fasterxml.jackson.annotation.JsonView"), // jackson-annotations
  Class.forName("org.apache.commons.lang3.BooleanUtils"), // commons-lang
  Class.forName("com.github.dockerjava.httpclient5.ApacheDockerHttpClient"), // docker-java-transport-httpclient5
  Class.forName("org.apache.hc.core5.http.io.HttpConnectionFactory"), // httpcore5
  Class.forName("org.apache.hc.client5.http.io.HttpClientConnectionManager"), // httpclient5
  kotlinx.serialization.json.Json::class.java,
  kotlinx.serialization.StringFormat::class.java,
  Class.forName("com.fasterxml.jackson.module.kotlin.ExtensionsKt"), // jackson-module-kotlin
  Class.forName("kotlin.reflect.jvm.ReflectJvmMapping"), // kotlin reflection
  Class.forName("com.intellij.remoteServer.agent.util.CloudAgentDeploymentConfig"), // cloudAgentApi
  Class.forName("org.apache.commons.io.FileUtils"), // commons io
  Class.forName("org.apache.commons.compress.archivers.tar.TarArchiveOutputStream"), // apache commons compress
  Class.forName("com.intellij.platform.util.coroutines.CoroutineScopeKt"), // platform-util-coroutines

  // Ktor dependencies
  Class.forName("io.ktor.client.engine.cio.CIO"),
  Class.forName("io.ktor.client.engine.HttpClientEngineFactory"),
  Class.forName("io.ktor.util.PlatformUtils"),
  Class.forName("io.ktor.network.tls.TLSConfigBuilder"),
  Class.forName("io.ktor.network.selector.SelectorManagerKt"),
  Class.forName("io.ktor.events.Events"),
  Class.forName("io.ktor.utils.io.charsets.MalformedInputException"),
  Class.forName("io.ktor.http.HttpMessageBuilder"),
  Class.forName("io.ktor.http.cio.RequestResponseBuilder"),
)
