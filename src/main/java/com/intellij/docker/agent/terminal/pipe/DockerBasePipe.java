package com.intellij.docker.agent.terminal.pipe;

/**
 * A pipe between the agent and a console that shows it.
 */
public interface DockerBasePipe {
  void close();

  boolean isClosed();
}
