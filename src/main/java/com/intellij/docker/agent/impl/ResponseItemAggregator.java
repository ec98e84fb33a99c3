/*
 * Keeps byte progress per layer and status from push items and sums it into one overall figure.
 * Entries are keyed by the status and the layer id together, so one layer can hold several
 * entries, one per status that carried counts. Each new item replaces the counts for its pair.
 * Completing a layer raises every entry of that id to its total.
 */
package com.intellij.docker.agent.impl;

import com.github.dockerjava.api.model.ResponseItem;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ResponseItemAggregator {

  private final Map<ProgressKey, ProgressInfo> myProgresses = new ConcurrentHashMap<>();

  /**
   * Immutable pair of counts; each update stores a new instance instead of changing one in place.
   */
  public final static class ProgressInfo {
    private final long myCurrent;
    private final long myTotal;

    private ProgressInfo(long current, long total) {
      myCurrent = current;
      myTotal = total;
    }

    public long getCurrent() {
      return myCurrent;
    }

    public long getTotal() {
      return myTotal;
    }

    /**
     * True when current equals total, including 0 of 0.
     */
    public boolean isCompleted() {
      return myCurrent == myTotal;
    }

    /**
     * Keeps the total and sets current to it, e.g. 30 of 80 becomes 80 of 80.
     */
    static public ProgressInfo complete(ProgressInfo progressInfo) {
      return new ProgressInfo(progressInfo.getTotal(), progressInfo.getTotal());
    }
  }

  /**
   * Equality and hashing use both fields, so neither may be null; updateProgress ensures this
   * before creating a key.
   */
  private static final class ProgressKey {
    private final String myStatus;
    private final String myId;

    private ProgressKey(String status, String id) {
      myStatus = status;
      myId = id;
    }

    public boolean matchesId(String id) {
      return myId.equals(id);
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      ProgressKey key = (ProgressKey)o;

      if (!myStatus.equals(key.myStatus)) return false;
      if (!myId.equals(key.myId)) return false;

      return true;
    }

    @Override
    public int hashCode() {
      int result = myStatus.hashCode();
      result = 31 * result + myId.hashCode();
      return result;
    }
  }

  public void updateProgress(@NotNull ResponseItem item) {
    String status = item.getStatus();
    ResponseItem.ProgressDetail progressDetail = item.getProgressDetail();
    String id = item.getId();

    // An item missing any of the five values is ignored, so only complete progress reports are
    // stored.
    if (id == null || status == null || progressDetail == null ||
        progressDetail.getCurrent() == null || progressDetail.getTotal() == null) {
      return;
    }

    long current = progressDetail.getCurrent();
    long total = progressDetail.getTotal();
    myProgresses.put(new ProgressKey(status, id), new ProgressInfo(current, total));
  }

  public void completeProgress(@NotNull String id) {
    // Selects the entries for every status of this id; an id with no entries leaves the map
    // unchanged.
    List<ProgressKey> allMatchedKeys = myProgresses.keySet().stream().filter(key -> key.matchesId(id)).toList();
    for (ProgressKey nextMatchedKey : allMatchedKeys) {
      ProgressInfo previousInfo = myProgresses.get(nextMatchedKey);
      if (previousInfo != null) {
        myProgresses.put(nextMatchedKey, ProgressInfo.complete(previousInfo));
      }
    }
  }

  public @Nullable ProgressInfo computeAggregatedProgress() {
    long current = 0;
    long total = 0;
    for (ProgressInfo info : myProgresses.values()) {
      current += info.getCurrent();
      total += info.getTotal();
    }
    // For example, a at 30 of 100 and b at 50 of 200 give 80 of 300; with no entries, or only zero
    // totals, null is returned.
    return total > 0 ? new ProgressInfo(current, total) : null;
  }
}
