/*
 * Edits one Docker port binding (container port, optional host IP and host port, protocol) in a
 * fragmented dialog, starting from the given DockerPortBindingImpl. Each text field has an init
 * lambda that fills it from the settings, an apply lambda that writes it back, and a validation
 * lambda that checks the input. Host port validation first checks the number, then tries to bind a
 * local socket through the shared SocketValidator to find ports already in use. The tag group sets
 * the protocol to tcp or udp.
 */
package com.intellij.docker.settings

import com.intellij.docker.agent.settings.DockerPortBindingImpl
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.ui.fragmentedDialog.FragmentedDialog
import com.intellij.docker.ui.fragmentedDialog.optionBuilders.text
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.NlsSafe
import com.intellij.ui.components.JBTextField
import com.intellij.util.text.nullize

import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket

import org.jetbrains.annotations.Nls

class DockerPortBindingDialog(settings: DockerPortBindingImpl, private val okButton: @Nls String? = null) {
  /**
   * A single validator is reused, so each host port check closes the socket left by the previous
   * check before opening a new one.
   */
  private val mySocketChecker = SocketValidator()

  private val myDialog = FragmentedDialog.Default(
    title = DockerBundle.message("configurable.DockerPortBindingConfigurable.display.name"),
    helpId = null,
    initialSettings = settings,
    sectionTitle = DockerBundle.message("DockerPortBindingDialog.ports.binding.options"),
    okButton = okButton
  ) {
    commandLine("--publish") {
      staticText(JBTextField()) {
        emptyText = DockerBundle.message("DockerPortBindingDialog.container.port.placeholder")
        tooltip = DockerBundle.message("DockerPortBindingDialog.container.port.tooltip")
        // A container port of 0 counts as unset and is shown as empty text, so the placeholder
        // appears.
        init = { c, s ->
          c.text = if (s.containerPort == 0) "" else s.containerPort.toString()
        }
        // Text that is not a number leaves containerPort unchanged.
        apply = { c, s ->
          c.text.toIntOrNull()?.let {
            s.containerPort = it
          }
        }
        // Blank input gets its own message here; any other text goes to validatePort for the
        // number and range checks.
        validation = { c, _ ->
          if (c.text.isBlank()) {
            ValidationInfo(DockerBundle.message("DockerPortBindingDialog.validation.container.port.cant.be.empty"))
          }
          else {
            validatePort(c.text)
          }
        }
      }
      text<DockerPortBindingImpl>(JBTextField(), DockerBundle.message("DockerPortBindingDialog.host.ip.name"), true) {
        emptyText = DockerBundle.message("DockerPortBindingDialog.host.ip.placeholder")
        tooltip = DockerBundle.message("DockerPortBindingDialog.host.ip.name")
        init = { c, s -> c.text = s.hostIp }
        // nullize(true) turns blank text into null, so an empty field or a missing component
        // stores DEFAULT_HOST_IP.
        apply = { c, s ->
          s.hostIp = c?.text?.nullize(true) ?: DEFAULT_HOST_IP
        }
        // The field starts visible only when the settings already hold a non-blank host IP.
        isVisible = { !it.hostIp.isNullOrBlank() }
        popupDescription = DockerBundle.message("DockerPortBindingDialog.host.ip.popup.description")
        // Checks the host IP held in the settings rather than the field text; a blank IP passes.
        validation = { _, s ->
          if (!s.hostIp.isNullOrBlank() && !isValidIp(s.hostIp)) {
            ValidationInfo(DockerBundle.message("DockerPortBindingDialog.validation.not.valid.ip", s.hostIp))
          }
          else {
            null
          }
        }
      }
      text(JBTextField(), DockerBundle.message("DockerPortBindingDialog.host.port.name")) {
        emptyText = DockerBundle.message("DockerPortBindingDialog.host.port.placeholder")
        tooltip = DockerBundle.message("DockerPortBindingDialog.host.port.name")
        init = { c, s -> c.text = s.hostPort?.toString() ?: "" }
        apply = { c, s -> c?.text?.toIntOrNull()?.let { s.hostPort = it } }
        isVisible = { it.hostPort != null }
        // A blank host port skips validation; otherwise the range is checked first and the socket
        // probe runs only if that passes.
        validation = { c, s ->
          if (c.text.isNotBlank()) validateHostPort(s.hostIp, c.text, mySocketChecker)
          else null
        }
        popupDescription = DockerBundle.message("DockerPortBindingDialog.host.port.popup.description")
      }
    }
    tagsGroup(DockerBundle.message("DockerPortBindingDialog.protocol.group.name")) {
      popupDescription = DockerBundle.message("DockerPortBindingDialog.protocol.group.popup.description")
      tag(TCP) {
        getter = { it.protocol == TCP }
        // The setter acts only when the tag is turned on, so turning a tag off leaves the protocol
        // unchanged.
        setter = { s, v -> if (v) s.protocol = TCP }
      }
      tag(UDP) {
        getter = { it.protocol == UDP }
        setter = { s, v -> if (v) s.protocol = UDP }
      }
    }
  }

  /**
   * Returns the edited settings, or null when the dialog is cancelled.
   */
  fun showAndGetResult(): DockerPortBindingImpl? = myDialog.showAndGet()
  fun showAndGet(): Boolean = myDialog.showAndGet() != null

  // Checks whether the given host address and port can be bound locally.
  private class SocketValidator {
    /**
     * Kept between calls so the next validate can close it.
     */
    private lateinit var mySocket: Socket

    fun validate(host: String, port: Int): ValidationInfo? {
      // Closes the previous socket and ignores any failure while closing.
      runCatching { if (::mySocket.isInitialized) mySocket.close() }
      mySocket = Socket()
      try {
        val address = InetSocketAddress(host, port)
        try {
          mySocket.bind(address)
        }
        catch (ex: IOException) {
          // Only a bind failure with this exact message is reported as a port in use. Any other
          // bind error is logged and the port is accepted.
          if (ex.message == "Address already in use (Bind failed)") {
            return ValidationInfo(DockerBundle.message("DockerPortBindingDialog.validation.port.already.allocated", host, port))
          }
          else {
            Logger.getInstance(SocketValidator::class.java).warn(ex)
            return null
          }
        }
        // Connects to the same address with a 2000 ms timeout. Every connect outcome, success or
        // failure, still returns null.
        mySocket.connect(address, 2000)
      }
      catch (ex: IOException) {
        if (ex.message == "Invalid argument (connect failed)") {
          return null
        }
        else {
          Logger.getInstance(SocketValidator::class.java).warn(ex)
          return null
        }
      }
      finally {
        // Closes the socket on every path, so the check does not keep the port bound.
        runCatching { mySocket.close() }
      }
      return null
    }
  }

  companion object {
    private const val DEFAULT_HOST_IP = "0.0.0.0"

    @NlsSafe private const val TCP = "tcp"
    @NlsSafe private const val UDP = "udp"

    private fun isValidIp(ip: String): Boolean {
      return "^((0|1\\d?\\d?|2[0-4]?\\d?|25[0-5]?|[3-9]\\d?)\\.){3}(0|1\\d?\\d?|2[0-4]?\\d?|25[0-5]?|[3-9]\\d?)$".toRegex().matches(ip)
    }

    private fun validatePort(port: String): ValidationInfo? {
      val portNumber = port.toIntOrNull()
        ?: return ValidationInfo(DockerBundle.message("DockerPortBindingDialog.validation.not.valid.port", port))
      // The range is inclusive and allows 0. For example, "70000" parses but fails the range
      // check, and "abc" fails parsing.
      return if (portNumber !in 0..65535) ValidationInfo(DockerBundle.message("DockerPortBindingDialog.validation.not.valid.port.range"))
      else null
    }

    private fun validateHostPort(hostIp: String, port: String, validator: SocketValidator): ValidationInfo? {
      val portError = validatePort(port)
      if (portError != null) return portError

      val hostOrDefault = hostIp.nullize(true) ?: DEFAULT_HOST_IP
      return validator.validate(hostOrDefault, port.toInt())
    }
  }
}
