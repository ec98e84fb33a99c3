package com.intellij.docker.compose.service.commands

/**
 * Represents single volume mapping within a DevContainer:
 *
 * /Users/myname/devcontainers/proj1 is mounted to /root/proj1 in the devcontainer cont_1
 * I can do `> cp test.txt cont_1:/test.txt`
 * */
data class SharedVolume @JvmOverloads constructor(
  val image: String,
  val container: String,
  /**
   * Path in the container
   */
  val volumePath: String,
  /**
   * Service identifier within a compose file
   */
  val serviceName: String,
  /**
   * Volume identifier within a docker-compose/devcontainer.json file
   */
  val volumeName: String = serviceName
)
