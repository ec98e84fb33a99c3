// Stand-in for the IDE platform's HostPort: a host and a port.
package com.intellij.execution.target

data class HostPort(val host: String, val port: Int)
