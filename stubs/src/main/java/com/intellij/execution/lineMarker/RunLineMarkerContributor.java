// Stand-in for the IDE platform's RunLineMarkerContributor: gives gutter run markers (icon, tooltip, actions) for elements.
package com.intellij.execution.lineMarker;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import com.intellij.util.Function;

public abstract class RunLineMarkerContributor {
  public abstract @Nullable Info getInfo(@NotNull PsiElement element);

  public static class Info {
    public final Icon icon;
    public final AnAction[] actions;
    public final Function<? super PsiElement, String> tooltipProvider;

    public Info(Icon icon, @Nullable Function<? super PsiElement, String> tooltipProvider, AnAction @NotNull ... actions) {
      this.icon = icon;
      this.actions = actions;
      this.tooltipProvider = tooltipProvider;
    }

    public Info(@NotNull AnAction action) {
      // Icon and tooltip are both null in this stub; the platform takes both from the action.
      this(null, null, action);
    }
  }
}
