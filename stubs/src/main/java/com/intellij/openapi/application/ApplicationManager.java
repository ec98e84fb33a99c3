// Stand-in for the IDE platform's ApplicationManager: holds the one Application (a stand-in one is made on first use).
package com.intellij.openapi.application;

import com.intellij.openapi.application.impl.ApplicationImpl;
import org.jetbrains.annotations.NotNull;

public class ApplicationManager {
  private static volatile Application ourApplication;

  public static @NotNull Application getApplication() {
    Application app = ourApplication;
    if (app == null) {
      synchronized (ApplicationManager.class) {
        app = ourApplication;
        if (app == null) {
          app = new ApplicationImpl();
          ourApplication = app;
        }
      }
    }
    return app;
  }

  public static void setApplication(@NotNull Application application) {
    ourApplication = application;
  }
}
