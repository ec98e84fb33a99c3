// Stand-in for the IDE platform's MessageType: the kind of a message (information, warning, error).
package com.intellij.openapi.ui;

public final class MessageType {
  public static final MessageType INFO = new MessageType("INFO");
  public static final MessageType WARNING = new MessageType("WARNING");
  public static final MessageType ERROR = new MessageType("ERROR");

  private final String myName;

  private MessageType(String name) {
    myName = name;
  }

  @Override
  public String toString() {
    return myName;
  }
}
