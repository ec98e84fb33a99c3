/*
 * Turns Docker API response items into plain, serializable value objects and can round-trip them
 * through bytes. The companion factories copy a docker-java ResponseItem or BuildResponseItem into
 * a Builder, and missing numbers become zero. Build responses also carry the tagged image name and
 * the image id in aux. Impl.toByteArray writes an item with Java serialization. fromByteArray
 * reads it back through a filter that admits only the item classes and String.
 */
package com.intellij.docker.agent.progress

import com.github.dockerjava.api.model.BuildResponseItem
import com.github.dockerjava.api.model.ResponseItem
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputFilter
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

interface DockerResponseItem {
  val id: String?
  val status: String?
  val stream: String?
  val from: String?
  val time: Long
  val progress: ProgressDetail?
  val progressMessage: String?
  val error: ErrorDetail?
  val aux: AuxDetail?

  interface ProgressDetail {
    val start: Long
    val total: Long
    val current: Long

    data class Impl(override val start: Long, override val total: Long, override val current: Long) : ProgressDetail, Serializable {
      companion object {
        /**
         * A fixed serialVersionUID keeps existing byte arrays readable as long as the fields stay
         * compatible, and the same applies to the other Impl classes.
         */
        private const val serialVersionUID = 42424242L
      }
    }
  }

  interface ErrorDetail {
    val code: Int
    val message: String?

    data class Impl(override val code: Int, override val message: String?) : ErrorDetail, Serializable {
      companion object {
        private const val serialVersionUID = 876543L
      }
    }
  }

  interface AuxDetail {
    val size: Int
    val tag: String?
    val digest: String?

    data class Impl(override val size: Int, override val tag: String?, override val digest: String?) : AuxDetail, Serializable {
      companion object {
        private const val serialVersionUID = 98765L
      }
    }
  }

  data class Impl(
    override val id: String?,
    override val status: String?,
    override val stream: String?,
    override val from: String?,
    override val time: Long,
    override val progress: ProgressDetail?,
    override val progressMessage: String?,
    override val error: ErrorDetail?,
    override val aux: AuxDetail?,
  ) : DockerResponseItem, Serializable {

    /**
     * The nested details are written with the item, so each must be Serializable. A
     * caller-supplied AuxDetail that is not an Impl would make writeObject throw
     * NotSerializableException.
     */
    fun toByteArray(): ByteArray {
      val result = ByteArrayOutputStream()
      ObjectOutputStream(result).use { it.writeObject(this) }
      return result.toByteArray()
    }

    companion object {

      /**
       * This lists the only classes a stream may contain. String covers the nullable text fields,
       * and the numeric fields are primitives, so they need no entry.
       */
      private val DESERIALIZABLE_CLASSES: Set<Class<*>> = setOf(
        DockerResponseItem.Impl::class.java,
        ProgressDetail.Impl::class.java,
        ErrorDetail.Impl::class.java,
        AuxDetail.Impl::class.java,
        String::class.java,
      )

      private val DESERIALIZATION_FILTER = ObjectInputFilter { info ->
        val serialClass = info.serialClass()
        // A null serialClass means the check concerns array sizes, depth or references rather than
        // a class, so UNDECIDED defers it. Any unlisted class is rejected, and readObject then
        // throws InvalidClassException.
        when {
          serialClass == null -> ObjectInputFilter.Status.UNDECIDED
          serialClass in DESERIALIZABLE_CLASSES -> ObjectInputFilter.Status.ALLOWED
          else -> ObjectInputFilter.Status.REJECTED
        }
      }

      @JvmStatic
      fun fromByteArray(bytes: ByteArray): Impl =
        ObjectInputStream(ByteArrayInputStream(bytes)).use {
          it.setObjectInputFilter(DESERIALIZATION_FILTER)
          // If the stream holds another allowed object, such as a bare String or a detail Impl,
          // this cast throws ClassCastException.
          it.readObject() as Impl
        }

      private const val serialVersionUID: Long = 123456L
    }
  }

  /**
   * The builder is a mutable accumulator whose fields start as null or 0. Each build call copies
   * the current values, so repeated calls give equal items.
   */
  class Builder {

    var id: String? = null
    var status: String? = null
    var stream: String? = null
    var from: String? = null
    var time: Long = 0L
    var progress: ProgressDetail? = null
    private var progressMessage: String? = null
    var error: ErrorDetail? = null
    private var aux: AuxDetail? = null

    fun withId(id: String?) = apply { this.id = id }
    fun withStatus(status: String?) = apply { this.status = status }
    fun withStream(stream: String?) = apply { this.stream = stream }
    fun withFrom(from: String?) = apply { this.from = from }
    fun withTime(time: Long) = apply { this.time = time }
    fun withProgressMessage(progressMessage: String?) = apply { this.progressMessage = progressMessage }
    /**
     * The private overloads take ready objects, and the public ones wrap numbers into Impl
     * instances. Only withAux also accepts an arbitrary AuxDetail.
     */
    private fun withProgress(progress: ProgressDetail) = apply { this.progress = progress }
    fun withProgress(start: Long, total: Long, current: Long) = withProgress(ProgressDetail.Impl(start, total, current))
    fun withAux(aux: AuxDetail) = apply { this.aux = aux }
    fun withAux(size: Int, tag: String?, digest: String?) = withAux(AuxDetail.Impl(size, tag, digest))
    private fun withError(error: ErrorDetail) = apply { this.error = error }
    fun withError(code: Int, message: String?) = withError(ErrorDetail.Impl(code, message))

    fun build(): Impl = Impl(
      id = id,
      status = status,
      stream = stream,
      from = from,
      time = time,
      progress = progress,
      progressMessage = progressMessage,
      error = error,
      aux = aux
    )
  }

  companion object {

    @JvmStatic
    fun fromAgentItem(agentItem: ResponseItem): Builder =
      Builder()
        .withProgressMessage(agentItem.progress)
        .withStream(agentItem.stream)
        .withStatus(agentItem.status)
        .withId(agentItem.id)
        .withFrom(agentItem.from)
        .withTime(agentItem.time ?: 0)
        .apply {
          // Inside these apply blocks, size, tag and digest resolve to the nested object, while
          // withAux and the other setters resolve to the outer Builder. A progressDetail with only
          // current=512 yields ProgressDetail.Impl(0, 0, 512).
          agentItem.aux?.apply { withAux(size ?: 0, tag, digest) }
          agentItem.progressDetail?.apply { withProgress(start ?: 0, total ?: 0, current ?: 0) }
          agentItem.errorDetail?.apply { withError(code ?: 0, message) }
        }

    @JvmStatic
    fun fromAgentBuildItem(buildResponseItem: BuildResponseItem): Builder {
      val builder: Builder = fromAgentItem(buildResponseItem)

      // The tag is taken from the build stream message and the digest
      // from the image id; both are stored in 'aux'.
      val tag = successfullyBuiltImageTag(buildResponseItem)
      val imageId = buildResponseItem.imageId

      // Any aux copied by fromAgentItem is replaced only when a tag or an image id was found. Size
      // is 0 because build items carry none.
      if (tag != null || imageId != null) {
        builder.withAux(AuxDetail.Impl(0, tag, imageId))
      }
      return builder
    }

    private fun successfullyBuiltImageTag(buildResponseItem: BuildResponseItem): String? {
      // Error items never yield a tag, even when their stream contains the marker.
      if (buildResponseItem.isErrorIndicated) {
        return null
      }
      // For example, the stream "Successfully tagged app:latest\n" becomes "app:latest". Replace
      // removes every occurrence, and trim strips the newline.
      return buildResponseItem.stream
        ?.takeIf { it.contains(TAGGED_MESSAGE) }
        ?.replace(TAGGED_MESSAGE, "")
        ?.trim()
    }

    private const val TAGGED_MESSAGE = "Successfully tagged"
  }
}
