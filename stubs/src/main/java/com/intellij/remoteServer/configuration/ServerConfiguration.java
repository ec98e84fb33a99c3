// Stand-in for the IDE platform's ServerConfiguration: the settings of one remote-server connection.
package com.intellij.remoteServer.configuration;

public abstract class ServerConfiguration {
}
