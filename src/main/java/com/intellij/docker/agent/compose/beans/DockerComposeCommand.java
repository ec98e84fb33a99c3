/*
 * Holds a compose command given either as one string or as a list of strings, so Jackson can build
 * it from either form through the matching creator and write it back in that same form.
 */
package com.intellij.docker.agent.compose.beans;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.List;
import java.util.Objects;

public class DockerComposeCommand {
  /*
      A command can be declared both as a string or a list.
      We need to have a getCommand implementation for serializing to YAML.
  */
  private String myCommand;
  private List<String> myCommandList;

  @JsonCreator
  public DockerComposeCommand(String command) {
    myCommand = command;
  }

  @JsonCreator
  public DockerComposeCommand(List<String> command) {
    myCommandList = command;
  }

  /**
   * Each constructor sets only one field, so this returns whichever form was read, preferring the
   * list, and null only if the given value was null.
   */
  @JsonValue
  public Object getCommand() {
    return myCommandList != null ? myCommandList : myCommand;
  }

  /**
   * Both fields are compared, so a string command never equals a list command, even when the list
   * holds the same words.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;

    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    DockerComposeCommand command = (DockerComposeCommand)o;

    if (!Objects.equals(myCommand, command.myCommand)) {
      return false;
    }

    if (!Objects.equals(myCommandList, command.myCommandList)) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    int result = myCommand != null ? myCommand.hashCode() : 0;
    result = 31 * result + (myCommandList != null ? myCommandList.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "DockerComposeCommand{" +
           "myCommand='" + myCommand + '\'' +
           ", myCommandList=" + myCommandList +
           '}';
  }
}
