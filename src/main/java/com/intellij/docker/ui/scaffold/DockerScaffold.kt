/*
 * Marks DSL receiver types so nested builder lambdas cannot implicitly call members of outer
 * receivers.
 */
package com.intellij.docker.ui.scaffold

@DslMarker
annotation class DockerScaffold
