/*
 * Supplies localized Docker Compose text from the messages.DockerComposeBundle resource bundle
 * through one shared DynamicBundle, either formatted at once or as a Supplier.
 */
package com.intellij.docker.composeFile.i18n;

import com.intellij.DynamicBundle;

import java.util.function.Supplier;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public final class DockerComposeBundle {
  @NonNls private static final String BUNDLE = "messages.DockerComposeBundle";
  private static final DynamicBundle INSTANCE = new DynamicBundle(DockerComposeBundle.class, BUNDLE);
  private DockerComposeBundle() { }

  public static @NotNull @Nls String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
    return INSTANCE.getMessage(key, params);
  }

  /**
   * Returns a Supplier, so the message is looked up and formatted when it is read, not when the
   * pointer is created.
   */
  public static @NotNull Supplier<@Nls String> messagePointer(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
    return INSTANCE.getLazyMessage(key, params);
  }
}
