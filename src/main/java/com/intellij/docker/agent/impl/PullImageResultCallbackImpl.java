/*
 * Follows an image pull through its stream of response items and reports progress to the agent
 * callback. Each item may set the success or error message. A layer id plus a known status then
 * sends per-layer progress into one of two aggregators, one for downloads and one for extractions.
 * The indicator shows download progress until it completes, then extraction progress.
 */
package com.intellij.docker.agent.impl;

import com.github.dockerjava.api.model.PullResponseItem;
import com.github.dockerjava.api.model.ResponseItem;
import com.intellij.docker.agent.DockerAgentProgressCallback;
import com.intellij.docker.agent.i18n.DockerAgentBundle;

import java.util.function.Supplier;

import org.jetbrains.annotations.Nls;

class PullImageResultCallbackImpl
  extends OngoingProcessResultCallbackBase<PullResponseItem> {
  /**
   * Matching depends on these bundle texts being equal to the status strings the daemon sends.
   */
  private static final Supplier<@Nls String> DOWNLOADING_STATUS = DockerAgentBundle.messagePointer("PullImageResultCallbackImpl.status.downloading");
  private static final Supplier<@Nls String> DOWNLOAD_COMPLETE_STATUS = DockerAgentBundle.messagePointer("PullImageResultCallbackImpl.status.download.complete");
  private static final Supplier<@Nls String> EXTRACTING_STATUS = DockerAgentBundle.messagePointer("PullImageResultCallbackImpl.status.extracting");
  private static final Supplier<@Nls String> PULL_COMPLETE_STATUS = DockerAgentBundle.messagePointer("PullImageResultCallbackImpl.status.pull.complete");
  private static final Supplier<@Nls String> PULL_CANCELLED = DockerAgentBundle.messagePointer("PullImageResultCallbackImpl.status.pull.cancelled");

  private final ResponseItemAggregator myDownloads = new ResponseItemAggregator();
  private final ResponseItemAggregator myExtractions = new ResponseItemAggregator();

  PullImageResultCallbackImpl(DockerAgentProgressCallback progressCallback) {
    super(progressCallback);
  }

  @Override
  public void onNext(PullResponseItem item) {
    // The two checks are independent, so one item can set both messages.
    if (item.isPullSuccessIndicated()) {
      setSuccessMessage(item.getStatus());
    }
    if (item.isErrorIndicated()) {
      setErrorMessage(item.getErrorDetail().getMessage());
    }
    String status = item.getStatus();
    String id = item.getId();
    // Items without a layer id or status skip aggregation but still reach the indicator update
    // below.
    if (id != null && status != null) {
      if (DOWNLOADING_STATUS.get().equals(status)) {
        myDownloads.updateProgress(item);
      }
      else if (DOWNLOAD_COMPLETE_STATUS.get().equals(status)) {
        myDownloads.completeProgress(id);
      }
      else if (EXTRACTING_STATUS.get().equals(status)) {
        myExtractions.updateProgress(item);
      }
      else if (PULL_COMPLETE_STATUS.get().equals(status)) {
        // Marks the layer finished in both aggregators, so it counts as done for both phases.
        myDownloads.completeProgress(id);
        myExtractions.completeProgress(id);
      }
    }
    updateIndicator(item);
  }

  @Override
  protected void onCancel() {
    // Cancellation is reported through the success message, not as an error.
    setSuccessMessage(PULL_CANCELLED.get());
  }

  private void updateIndicator(PullResponseItem item) {
    ResponseItem.ProgressDetail progressDetail = item.getProgressDetail();
    // Only items that carry progress detail refresh the indicator.
    if (progressDetail != null) {
      ResponseItemAggregator.ProgressInfo downloadProgress = myDownloads.computeAggregatedProgress();
      ResponseItemAggregator.ProgressInfo extractProgress = myExtractions.computeAggregatedProgress();
      // Download progress is shown while it is incomplete, or when it is complete and no
      // extraction has started. After that, extraction progress is shown. When both are complete,
      // no step is reported.
      if (downloadProgress != null && (!downloadProgress.isCompleted() || extractProgress == null)) {
        getAgentCallback().step(item.getStatus(), downloadProgress.getCurrent(), downloadProgress.getTotal());
      }
      else if (extractProgress != null && !extractProgress.isCompleted()) {
        getAgentCallback().step(item.getStatus(), extractProgress.getCurrent(), extractProgress.getTotal());
      }
    }
  }
}
