// Stand-in for the IDE platform's ServerConfigurationBase: base of a server configuration class.
package com.intellij.remoteServer.configuration;

public abstract class ServerConfigurationBase<Self extends ServerConfigurationBase<Self>> extends ServerConfiguration {
}
