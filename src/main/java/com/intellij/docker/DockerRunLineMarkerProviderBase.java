/*
 * Base class for gutter run markers on Docker-related files. createInfo ties a marker to the
 * virtual file that contains the element. Each time the tooltip is built, and again on each click,
 * the marker asks for the file's actions afresh. When exactly one action comes back, a click runs
 * it directly. With several actions, a click opens a speed-search popup at the mouse position.
 * combineActions merges actions for existing and new run configurations into the single array this
 * flow expects.
 */
package com.intellij.docker;

import com.intellij.docker.i18n.DockerBundle;
import com.intellij.execution.lineMarker.RunLineMarkerContributor;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.configuration.RemoteServersManager;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.util.Function;
import com.intellij.util.ObjectUtils;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.BiFunction;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DockerRunLineMarkerProviderBase extends RunLineMarkerContributor {
  protected static @NotNull Info createInfo(@NotNull final PsiElement psiElement,
                                            final @NotNull Icon icon,
                                            @NotNull BiFunction<? super PsiElement, @NotNull AnAction[], String> tooltipProvider,
                                            @NotNull Function<? super @NotNull VirtualFile, AnAction @Nullable []> computeActionGroup) {
    // Optional.of throws if the element has no containing file, and orElseThrow throws if that
    // file has no virtual file, so markers need real, file-backed elements.
    VirtualFile vFile = Optional.of(psiElement.getContainingFile()).map(PsiFile::getVirtualFile).orElseThrow();
    // The actions are recomputed each time a tooltip is requested, and the tooltip text is built
    // from them.
    Function<PsiElement, String> tooltip = getTooltip -> tooltipProvider.apply(getTooltip, computeActionGroup.fun(vFile));
    return new Info(icon, tooltip, new AnAction() {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        // Computed again on click, so the choice matches the file's state at that moment rather
        // than at marker creation.
        AnAction[] actions = computeActionGroup.fun(vFile);
        if (actions.length == 1) {
          actions[0].actionPerformed(e);
        }
        else {
          // The popup needs a mouse position. If the triggering input is not a MouseEvent, for
          // example a keyboard event, nothing is shown.
          Optional.ofNullable(e.getInputEvent())
            .map(inputEvent -> ObjectUtils.tryCast(inputEvent, MouseEvent.class))
            .ifPresent(mouseEvent -> {
              ListPopup popup = JBPopupFactory.getInstance().createActionGroupPopup(null,
                                                                                    new ActionGroup() {
                                                                                      @Override
                                                                                      public AnAction @NotNull [] getChildren(@Nullable AnActionEvent e) {
                                                                                        return actions;
                                                                                      }
                                                                                    },
                                                                                    e.getDataContext(),
                                                                                    JBPopupFactory.ActionSelectionAid.SPEEDSEARCH,
                                                                                    true);
              popup.show(new RelativePoint(mouseEvent));
            });
        }
      }
    });
  }

  protected static List<RemoteServer<DockerCloudConfiguration>> listAllDockerAccounts() {
    return RemoteServersManager.getInstance().getServers(DockerCloudType.getInstance());
  }

  public static @Nls String getGenericTooltip() {
    return DockerBundle.message("DockerRunLineMarkerProviderBase.tooltip");
  }

  /**
   * Returns null when both lists are empty. A separator is added only when both lists are
   * non-empty. For example, existing [a, b] and new [c] give [a, b, separator, c], while existing
   * [a] and no new actions give [a].
   */
  protected static AnAction @Nullable [] combineActions(@NotNull List<? extends AnAction> existingRunConfigsActions,
                                                        @NotNull List<? extends AnAction> newRunConfigActions) {
    if (existingRunConfigsActions.isEmpty() && newRunConfigActions.isEmpty()) {
      return null;
    }
    List<AnAction> result = new ArrayList<>(existingRunConfigsActions);
    if (!existingRunConfigsActions.isEmpty() && !newRunConfigActions.isEmpty()) {
      result.add(new Separator());
    }
    result.addAll(newRunConfigActions);
    return result.toArray(AnAction[]::new);
  }
}
