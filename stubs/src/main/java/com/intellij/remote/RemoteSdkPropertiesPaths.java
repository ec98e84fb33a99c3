// Stand-in for the IDE platform's RemoteSdkPropertiesPaths: interpreter and helper paths of a remote SDK.
package com.intellij.remote;

public interface RemoteSdkPropertiesPaths {
  String getInterpreterPath();

  String getHelpersPath();
}
