package com.intellij.docker.agent.util

import org.slf4j.Logger

/**
 * Holds a logger for code in this file only, since the object is private.
 */
private object HelperContainer {
  val logger: Logger = org.slf4j.LoggerFactory.getLogger(HelperContainer::class.java)
}
