// Stand-in for the IDE platform's ModalityState: a marker for which dialogs may block a Swing-thread task; the stand-in runs every task.
package com.intellij.openapi.application;

import org.jetbrains.annotations.NotNull;

import java.awt.Component;

public class ModalityState {
  private static final ModalityState NON_MODAL = new ModalityState("NON_MODAL");
  private static final ModalityState ANY = new ModalityState("ANY");

  private final String myName;

  protected ModalityState(@NotNull String name) {
    myName = name;
  }

  public static @NotNull ModalityState current() {
    return NON_MODAL;
  }

  public static @NotNull ModalityState any() {
    return ANY;
  }

  public static @NotNull ModalityState nonModal() {
    return NON_MODAL;
  }

  public static @NotNull ModalityState stateForComponent(@NotNull Component component) {
    return NON_MODAL;
  }

  @Override
  public String toString() {
    return myName;
  }
}
