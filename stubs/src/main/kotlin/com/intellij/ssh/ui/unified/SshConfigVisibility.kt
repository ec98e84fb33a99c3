// Stand-in for the IDE platform's SshConfigVisibility: whether SSH hosts are shared by the application or a project.
package com.intellij.ssh.ui.unified

enum class SshConfigVisibility { App, Project }
