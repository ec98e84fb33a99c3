/*
 * Models the Compose restart setting as a string from stringValue, which toString returns so
 * callers can render a policy directly. The "no" and "always" policies are shared singletons,
 * while on-failure policies are created on each call with an optional retry count.
 */
package com.intellij.docker.agent.compose.beans;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RestartPolicy {

  @NotNull
  public abstract String stringValue();

  @Override
  public String toString() {
    return stringValue();
  }


  public @NotNull static NamedRestartPolicy noRestart() {
    return NamedRestartPolicy.NO_RESTART;
  }

  public @NotNull static NamedRestartPolicy alwaysRestart() {
    return NamedRestartPolicy.ALWAYS_RESTART;
  }

  public @NotNull static OnFailureRestartPolicy onFailureRestart(int count) {
    return new OnFailureRestartPolicy(count);
  }

  public @NotNull static OnFailureRestartPolicy onFailureRestart() {
    return new OnFailureRestartPolicy(null);
  }

  public static final class NamedRestartPolicy extends RestartPolicy {

    /**
     * Private constructor plus these constants mean named policies exist only through noRestart
     * and alwaysRestart.
     */
    private static final NamedRestartPolicy NO_RESTART = new NamedRestartPolicy("no");
    private static final NamedRestartPolicy ALWAYS_RESTART = new NamedRestartPolicy("always");

    private final @NotNull String myName;

    private NamedRestartPolicy(@NotNull String name) {
      myName = name;
    }

    @Override
    @NotNull
    public String stringValue() {
      return myName;
    }
  }

  public static final class OnFailureRestartPolicy extends RestartPolicy {

    private final @Nullable Integer myRestartCount;

    private OnFailureRestartPolicy(@Nullable Integer restartCount) {
      myRestartCount = restartCount;
    }

    @Override
    public @NotNull String stringValue() {
      // A count of 3 gives "on-failure:3", and a null count gives plain "on-failure".
      return myRestartCount != null ? "on-failure:" + myRestartCount : "on-failure";
    }
  }
}
