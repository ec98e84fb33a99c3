package com.intellij.docker.composeFile.model

import com.intellij.docker.composeFile.dsl.YamlModelBuilder
import org.jetbrains.yaml.meta.model.YamlReferenceType

/** A reference to a top-level secret. */
class SecretReferenceType : YamlReferenceType("secret-ref")

/** A non-negative integer. */
class UnsignedType : YamlModelBuilder.ScalarType("unsigned")

/** A duration such as "1m30s". */
class DurationType : YamlModelBuilder.ScalarType("duration")
