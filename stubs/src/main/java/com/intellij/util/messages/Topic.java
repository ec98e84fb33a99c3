// Stand-in for the IDE platform's message-bus Topic: a named listener interface.
package com.intellij.util.messages;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps only display name, listener class and broadcast direction.
 */
public class Topic<L> {
  public enum BroadcastDirection { TO_CHILDREN, TO_DIRECT_CHILDREN, NONE, TO_PARENT }

  private final String myDisplayName;
  private final Class<L> myListenerClass;
  private final BroadcastDirection myBroadcastDirection;

  public Topic(@NotNull String displayName, @NotNull Class<L> listenerClass, @NotNull BroadcastDirection direction) {
    myDisplayName = displayName;
    myListenerClass = listenerClass;
    myBroadcastDirection = direction;
  }

  public Topic(@NotNull String displayName, @NotNull Class<L> listenerClass) {
    this(displayName, listenerClass, BroadcastDirection.TO_CHILDREN);
  }

  public Topic(@NotNull Class<L> listenerClass) {
    this(listenerClass.getSimpleName(), listenerClass, BroadcastDirection.TO_CHILDREN);
  }

  public Topic(@NotNull Class<L> listenerClass, @NotNull BroadcastDirection direction) {
    this(listenerClass.getSimpleName(), listenerClass, direction);
  }

  public static <L> @NotNull Topic<L> create(@NotNull String displayName, @NotNull Class<L> listenerClass) {
    return new Topic<>(displayName, listenerClass);
  }

  public @NotNull String getDisplayName() {
    return myDisplayName;
  }

  public @NotNull Class<L> getListenerClass() {
    return myListenerClass;
  }

  public @NotNull BroadcastDirection getBroadcastDirection() {
    return myBroadcastDirection;
  }

  @Override
  public String toString() {
    return myDisplayName;
  }
}
