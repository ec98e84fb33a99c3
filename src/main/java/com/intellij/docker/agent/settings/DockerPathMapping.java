package com.intellij.docker.agent.settings;

/**
 * Maps a local folder to the folder under which the docker machine (a VM on Mac and Windows) sees it.
 */
public interface DockerPathMapping {
  String getLocalPath();

  String getVirtualMachinePath();
}
