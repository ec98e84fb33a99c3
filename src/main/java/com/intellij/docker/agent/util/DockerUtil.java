package com.intellij.docker.agent.util;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.lang.reflect.Array;
import java.util.function.Function;

public final class DockerUtil {
  private static final String SHA256_PREFIX = "sha256:";
  private static final int SHORT_ID_LENGTH = 12;

  private DockerUtil() {
  }

  /**
   * Shortens a full 64-digit hex id to its first 12 digits, keeping a "sha256:" prefix; anything else (a tag, an already
   * short id) is returned unchanged.
   */
  public static @NotNull String shortedId(@NotNull String id) {
    String prefix = id.startsWith(SHA256_PREFIX) ? SHA256_PREFIX : "";
    String hash = id.substring(prefix.length());
    return hash.length() == 64 && hash.chars().allMatch(c -> Character.digit(c, 16) >= 0)
           ? prefix + hash.substring(0, SHORT_ID_LENGTH)
           : id;
  }

  /**
   * Maps every element into a new array of the given component type; a null array gives null.
   */
  @Contract("null, _, _ -> null; !null, _, _ -> !null")
  @SuppressWarnings("unchecked")
  public static <T, R> R @Nullable [] mapArray(T @Nullable [] array,
                                               @NotNull Class<? extends R> resultClass,
                                               @NotNull Function<? super T, ? extends R> mapper) {
    if (array == null) return null;
    R[] result = (R[])Array.newInstance(resultClass, array.length);
    for (int i = 0; i < array.length; i++) {
      result[i] = mapper.apply(array[i]);
    }
    return result;
  }

  /**
   * A rounded, human-readable length of a duration in seconds, as the docker CLI prints ages
   * ("Less than a second", "About an hour", "3 days", "2 weeks").
   */
  public static @NotNull String formatDuration(long seconds) {
    if (seconds < 1) return "Less than a second";
    if (seconds == 1) return "1 second";
    if (seconds < 60) return seconds + " seconds";
    long minutes = seconds / 60;
    if (minutes == 1) return "About a minute";
    if (minutes < 60) return minutes + " minutes";
    long hours = Math.round(seconds / 3600.0);
    if (hours == 1) return "About an hour";
    if (hours < 48) return hours + " hours";
    if (hours < 24 * 7 * 2) return hours / 24 + " days";
    if (hours < 24 * 30 * 2) return hours / 24 / 7 + " weeks";
    if (hours < 24 * 365 * 2) return hours / 24 / 30 + " months";
    return seconds / 3600 / 24 / 365 + " years";
  }
}
