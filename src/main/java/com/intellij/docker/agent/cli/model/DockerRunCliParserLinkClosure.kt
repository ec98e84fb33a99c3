/*
 * Plugs docker-java's Link type into the generic link option handler, so each parsed name and
 * alias pair becomes a Link for the consumer.
 */
package com.intellij.docker.agent.cli.model

import com.github.dockerjava.api.command.CreateContainerCmd
import com.github.dockerjava.api.model.Link
import com.intellij.docker.agent.cli.model.DockerRunCliParserBase.LinkOptionHandler
import java.util.function.BiConsumer
import org.apache.commons.cli.Option

internal class DockerRunCliParserLinkClosure(option: Option, consumer: BiConsumer<CreateContainerCmd, List<Link>>)
  : LinkOptionHandler<CreateContainerCmd, Link>(option, consumer) {
  /**
   * Name and alias go to the Link constructor as given, even when they are equal.
   */
  override fun createLink(name: String, alias: String): Link = Link(name, alias)
}
