package com.intellij.docker.composeFile.dsl

import com.intellij.docker.agent.documentation.DockerDocumentationElement
import com.intellij.docker.agent.documentation.DockerDocumentationProvider
import org.jetbrains.yaml.meta.model.Field
import org.jetbrains.yaml.meta.model.YamlMetaType

/**
 * Small DSL that fills the fields of a [MetaClass]: `"name"(type)` adds a field of a given type, `"name" { ... }` adds a
 * field whose type is a new meta class filled by the block.
 */
class YamlModelBuilder(private val metaClass: MetaClass) {
  /**
   * A mapping type with named fields, fields matched by a pattern, and at most one field taking any other name.
   */
  open class MetaClass(typeName: String) : YamlMetaType(typeName) {
    private val myFields = mutableListOf<Field>()
    private val myPatternFields = mutableListOf<Pair<Regex, Field>>()

    internal fun add(field: Field): Field = field.also { myFields += it }

    internal fun add(pattern: Regex, field: Field): Field = field.also { myPatternFields += pattern to it }

    override fun findFeatureByName(name: String): Field? =
      myFields.firstOrNull { it.name == name && !it.isAnyNameAllowed }
      ?: myPatternFields.firstOrNull { it.first.matches(name) }?.second
      ?: myFields.firstOrNull { it.isAnyNameAllowed }
  }

  /**
   * A field with its documentation, if the bundled compose documentation has an entry for its name. A field may also take
   * a plain scalar or a sequence in place of its main type.
   */
  class FieldWithDescription(name: String, mainType: YamlMetaType, val description: DockerDocumentationElement?) : Field(name, mainType) {
    var scalarType: YamlMetaType? = null
    var sequenceItemType: YamlMetaType? = null
  }

  open class ScalarType(typeName: String) : YamlMetaType(typeName)

  class EnumType(typeName: String, val values: List<String>) : ScalarType(typeName)

  /** A mapping of any keys to scalar values. */
  class DictionaryType(typeName: String, private val emptyValueAllowed: Boolean) : YamlMetaType(typeName) {
    override fun findFeatureByName(name: String): Field =
      Field(name, STRING_TYPE()).withEmptyValueAllowed(emptyValueAllowed)
  }

  operator fun invoke(name: String, type: YamlMetaType): Field =
    metaClass.add(FieldWithDescription(name, type, documentation[name]))

  /** A field taking either a scalar of [scalarType] (short syntax) or a mapping of [mappingType] (long syntax). */
  operator fun invoke(name: String, scalarType: YamlMetaType, mappingType: YamlMetaType): Field =
    invoke(name, mappingType).also { (it as FieldWithDescription).scalarType = scalarType }

  /** A field for every key matching [pattern]. */
  operator fun invoke(pattern: Regex, name: String, type: YamlMetaType): Field =
    metaClass.add(pattern, FieldWithDescription(name, type, documentation[name]))

  /** Fills [type] with the block and adds field [this] of that type. */
  operator fun String.invoke(type: MetaClass, block: YamlModelBuilder.() -> Unit): Field =
    invoke(this, type.also { YamlModelBuilder(it).block() })

  /**
   * Adds a field of a new meta class filled by the block. "type:field" names the type and the field apart, otherwise both
   * take this name.
   */
  operator fun String.invoke(block: YamlModelBuilder.() -> Unit): Field {
    val typeName = substringBefore(':')
    return invoke(substringAfter(':'), typeName.metaClass(block))
  }

  fun String.metaClass(block: YamlModelBuilder.() -> Unit): MetaClass = MetaClass(this).also { YamlModelBuilder(it).block() }

  fun String.with(type: YamlMetaType): Field = invoke(this, type)

  fun withEnum(name: String, vararg values: String): Field = invoke(name, EnumType(name, values.toList()))

  companion object {
    private val documentation: Map<String, DockerDocumentationElement> by lazy {
      DockerDocumentationProvider.getDockerComposeDocumentation()
    }

    @JvmField
    val DICTIONARY_TYPE: YamlMetaType = DictionaryType("dictionary", false)

    @JvmField
    val DICTIONARY_WITH_ALLOWED_EMPTY_VALUE_TYPE: YamlMetaType = DictionaryType("dictionary", true)

    fun STRING_TYPE(): YamlMetaType = ScalarType("string")

    /** [stringAllowed]: the value may also be given as a string. */
    fun INTEGER_TYPE(stringAllowed: Boolean): YamlMetaType = ScalarType(if (stringAllowed) "integer|string" else "integer")

    fun NUMBER_TYPE(stringAllowed: Boolean): YamlMetaType = ScalarType(if (stringAllowed) "number|string" else "number")

    /** A byte count, as an integer or with a unit such as "512m". */
    fun BYTE_TYPE(): YamlMetaType = ScalarType("bytes")

    fun BOOLEAN_TYPE(): YamlMetaType = ScalarType("boolean")

    /** The root field of a model whose top-level mapping is [type] filled by the block. */
    fun root(type: MetaClass, block: YamlModelBuilder.() -> Unit): Field =
      Field(type.typeName, type.also { YamlModelBuilder(it).block() })
  }
}

/** The field may also be given as a sequence of strings. */
fun Field.stringSequence(): Field = also { (it as YamlModelBuilder.FieldWithDescription).sequenceItemType = YamlModelBuilder.STRING_TYPE() }

/** The field may also be given as a plain integer. */
fun Field.integerScalar(): Field = also { (it as YamlModelBuilder.FieldWithDescription).scalarType = YamlModelBuilder.INTEGER_TYPE(false) }
