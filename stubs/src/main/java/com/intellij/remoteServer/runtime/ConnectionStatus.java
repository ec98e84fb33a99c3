// Stand-in for the IDE platform's ConnectionStatus: the connection states of a server, with their texts.
package com.intellij.remoteServer.runtime;

public enum ConnectionStatus {
  DISCONNECTED("Disconnected"), CONNECTED("Connected"), CONNECTING("Connecting...");

  private final String myPresentableText;

  ConnectionStatus(String presentableText) { myPresentableText = presentableText; }

  public String getPresentableText() { return myPresentableText; }
}
