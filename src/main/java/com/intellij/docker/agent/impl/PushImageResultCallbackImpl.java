/*
 * Turns the stream of push items from the Docker API into progress steps and a running summary
 * message for an agent callback. Each item passed to onNext is first checked for an error or for
 * an aux detail carrying a digest. If it has a status, it goes either to the status aggregator
 * (general messages and layer statuses without byte counts) or to the progress aggregator (layer
 * statuses with byte counts). The status aggregator rebuilds the success message after each
 * change, so it lists every status seen so far. The progress aggregator sums byte counts over all
 * layers for each reported step.
 */
package com.intellij.docker.agent.impl;

import com.github.dockerjava.api.model.PushResponseItem;
import com.github.dockerjava.api.model.ResponseItem;
import com.intellij.docker.agent.DockerAgentProgressCallback;

import java.text.MessageFormat;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class PushImageResultCallbackImpl extends OngoingProcessResultCallbackBase<PushResponseItem> {
  /**
   * Layer status that marks a layer as done: its counted progress is raised to its full total.
   */
  private static final String PUSH_COMPLETE_STATUS = "Pushed";

  /**
   * Holds byte counts per layer and status; only items that carry both current and total counts
   * reach it.
   */
  private final ResponseItemAggregator myProgressAggregator = new ResponseItemAggregator();
  /**
   * Holds the text shown as the success message, rebuilt on each change.
   */
  private final StatusAggregator myStatusAggregator = new StatusAggregator();
  private final String myQualifiedImageReference;

  PushImageResultCallbackImpl(DockerAgentProgressCallback callback, String qualifiedImageReference) {
    super(callback);
    myQualifiedImageReference = qualifiedImageReference;
  }

  @Override
  protected void onCancel() {
    setSuccessMessage("Push cancelled");
  }

  @Override
  public void onNext(PushResponseItem item) {
    String status = item.getStatus();
    String id = item.getId();

    if (item.isErrorIndicated()) {
      // An error does not stop processing: a status on the same item is still reported below.
      setErrorMessage(item.getErrorDetail().getMessage());
    }
    else {
      // An aux detail carrying a digest marks the whole push as successful.
      ResponseItem.AuxDetail aux = item.getAux();
      if (aux != null && aux.getDigest() != null) {
        // The overall line is built from the image reference given to the constructor and is shown
        // first in the summary.
        myStatusAggregator.setOverallStatus(MessageFormat.format("{0} pushed successfully", myQualifiedImageReference));
      }
    }

    if (status != null) {
      // An item with a status but without an id is a general message rather than a layer status.
      // Items without a status (e.g. a final digest or an error) produce no progress step.

      ResponseItemAggregator.ProgressInfo aggregatedProgress = null;
      if (id == null) {
        myStatusAggregator.addGeneralStatus(status);
      }
      else {
        //noinspection VariableNotUsedInsideIf,ConstantConditions
        if (item.getProgressDetail() != null &&
            item.getProgressDetail().getTotal() != null &&
            item.getProgressDetail().getCurrent() != null) {
          // Only items with both byte counts feed the aggregate, so steps can report the summed
          // bytes of all layers.
          aggregatedProgress = updateAggregatedProgress(item, status, id);
        }
        else {
          // A later status for the same layer replaces the earlier text but keeps the layer's
          // original position in the summary.
          myStatusAggregator.addLayerStatus(id, status);
        }
      }

      if (aggregatedProgress != null) {
        getAgentCallback().step(status, aggregatedProgress.getCurrent(), aggregatedProgress.getTotal());
      }
      else {
        // Steps without an aggregate total are reported as 0 of 0.
        getAgentCallback().step(status, 0, 0);
      }
    }
  }

  /**
   * @param status current status of the layer; {@code "Pushed"} marks the layer as complete
   */
  @Nullable
  private ResponseItemAggregator.ProgressInfo updateAggregatedProgress(@NotNull PushResponseItem item,
                                                                       @NotNull String status,
                                                                       @NotNull String id) {
    // For example, layer a at Pushing 40 of 100 turns into 100 of 100 once a Pushed item with
    // counts arrives for a.
    if (PUSH_COMPLETE_STATUS.equals(status)) {
      // Count the layer as fully pushed: its current progress is set to its total size.
      myProgressAggregator.completeProgress(id);
    }
    else {
      myProgressAggregator.updateProgress(item);
    }

    // Returns null when no entry has a positive summed total, and the caller then reports 0 of 0.
    return myProgressAggregator.computeAggregatedProgress();
  }

  private class StatusAggregator {
    /**
     * Keys with this NUL-started prefix mark general messages, so toList prints them without an id
     * prefix.
     */
    private static final String AUX_PREFIX = "\0_";

    /**
     * Incremented per general message, so repeated identical messages each keep their own entry.
     */
    private int ourNextId = 0;

    private final LinkedHashMap<String, String> myStatuses = new LinkedHashMap<>();
    private String myOverallStatus;

    private String nextAuxId() {
      return (AUX_PREFIX + ourNextId++);
    }

    private static boolean isAuxId(String text) {
      return (text != null && text.startsWith(AUX_PREFIX));
    }

    public void setOverallStatus(@NotNull String status) {
      myOverallStatus = status;
      updateSuccessMessage();
    }

    public void addLayerStatus(@NotNull String id, @NotNull String status) {
      myStatuses.put(id, status);
      updateSuccessMessage();
    }

    public void addGeneralStatus(@NotNull String status) {
      myStatuses.put(nextAuxId(), status);
      updateSuccessMessage();
    }

    public @NotNull List<String> toList() {
      List<String> result = new LinkedList<>();

      if (myOverallStatus != null) {
        // Added first, so the bold overall line heads the list before any layer entries.
        result.add("<b>" + myOverallStatus + "</b><br/>");
      }

      // Collects into the same list that already holds the header, in insertion order: layer
      // entries as "id: status" and general messages as bare text.
      return myStatuses.entrySet().stream()
        .map(kv -> isAuxId(kv.getKey()) ? kv.getValue() : kv.getKey() + ": " + kv.getValue())
        .collect(Collectors.toCollection(() -> result));
    }

    public @NotNull String toAggregatedStatus() {
      return String.join("<br/>", toList());
    }

    private void updateSuccessMessage() {
      // After any add the aggregator is non-empty, so each change replaces the success message.
      if (!isEmpty()) {
        setSuccessMessage(toAggregatedStatus());
      }
    }

    public boolean isEmpty() {
      return myStatuses.isEmpty() &&
             myOverallStatus == null;
    }
  }
}
