// Stand-in for the IDE platform's OpenSourceUtil: navigates to each navigatable that can be navigated to.
package com.intellij.util;

import com.intellij.pom.Navigatable;
import org.jetbrains.annotations.NotNull;

public final class OpenSourceUtil {
  private OpenSourceUtil() {
  }

  public static boolean navigate(boolean requestFocus, boolean tryNotToScroll, @NotNull Iterable<? extends Navigatable> navigatables) {
    boolean navigated = false;
    for (Navigatable navigatable : navigatables) {
      if (navigatable.canNavigate()) {
        navigatable.navigate(requestFocus);
        navigated = true;
      }
    }
    return navigated;
  }

  public static boolean navigate(boolean requestFocus, Navigatable @NotNull ... navigatables) {
    return navigate(requestFocus, false, java.util.Arrays.asList(navigatables));
  }
}
