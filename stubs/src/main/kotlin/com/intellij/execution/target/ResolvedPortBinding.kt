// Stand-in for the IDE platform's ResolvedPortBinding: the local and target end of a port binding.
package com.intellij.execution.target

data class ResolvedPortBinding(val localEndpoint: HostPort, val targetEndpoint: HostPort)
