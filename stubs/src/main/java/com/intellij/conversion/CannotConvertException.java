// Stand-in for the IDE platform's CannotConvertException: project settings could not be converted.
package com.intellij.conversion;

public class CannotConvertException extends Exception {
  public CannotConvertException(String message) {
    super(message);
  }

  public CannotConvertException(String message, Throwable cause) {
    super(message, cause);
  }
}
