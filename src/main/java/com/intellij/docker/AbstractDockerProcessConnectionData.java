/*
 * Describes how a Docker-backed SDK connects to Docker. Interpreter and helper paths are read from
 * the shared credentials object, while the Docker account is looked up by name through the
 * remote-servers manager. Subclasses supply the id and the account name. Both getAccount and
 * getRemoteServer throw RemoteSdkException when that name is empty or matches no server.
 */
package com.intellij.docker;

import com.intellij.docker.i18n.DockerBundle;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.RemoteSdkAdditionalData;
import com.intellij.remote.RemoteSdkException;
import com.intellij.remote.RemoteSdkPropertiesPaths;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.configuration.RemoteServersManager;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractDockerProcessConnectionData implements RemoteSdkPropertiesPaths {
  @NotNull protected final RemoteSdkAdditionalData myCommonCredentials;

  public AbstractDockerProcessConnectionData(@NotNull RemoteSdkAdditionalData commonCredentials) {
    myCommonCredentials = commonCredentials;
  }

  @Override
  public String getInterpreterPath() {
    return myCommonCredentials.getInterpreterPath();
  }

  @Override
  public String getHelpersPath() {
    return myCommonCredentials.getHelpersPath();
  }

  @NotNull
  public abstract String getId();

  @NotNull
  public DockerCloudConfiguration getAccount() throws RemoteSdkException {
    return getRemoteServer().getConfiguration();
  }

  @NotNull
  public RemoteServer<DockerCloudConfiguration> getRemoteServer() throws RemoteSdkException {
    // A null or empty name is rejected before any lookup, so the manager is only queried with a
    // real name.
    String accountName = getDockerAccountName();
    if (StringUtil.isEmpty(accountName)) throw new RemoteSdkException(DockerBundle.message("AbstractDockerProcessConnectionData.docker.account.specified"));

    RemoteServersManager manager = RemoteServersManager.getInstance();
    // The lookup is limited to servers of the Docker type; when nothing matches it returns null,
    // which leads to the exception below.
    RemoteServer<DockerCloudConfiguration> result = manager.findByName(accountName, DockerCloudType.getInstance());
    if (result == null) throw new RemoteSdkException(DockerBundle.message("AbstractDockerProcessConnectionData.docker.account.found"));

    return result;
  }

  protected abstract String getDockerAccountName();
}
