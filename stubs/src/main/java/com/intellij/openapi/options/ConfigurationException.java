// Stand-in for the IDE platform's ConfigurationException: a settings value that can't be applied, with a message.
package com.intellij.openapi.options;

public class ConfigurationException extends Exception {
  private final String myTitle;

  public ConfigurationException() {
    this(null, null);
  }

  public ConfigurationException(String message) {
    this(message, null);
  }

  public ConfigurationException(String message, String title) {
    super(message);
    myTitle = title;
  }

  public ConfigurationException(String message, Throwable cause, String title) {
    super(message, cause);
    myTitle = title;
  }

  public String getTitle() {
    return myTitle;
  }
}
