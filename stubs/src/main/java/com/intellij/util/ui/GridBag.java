// Stand-in for the IDE platform's GridBag: GridBagConstraints with per-column defaults and nextLine().
package com.intellij.util.ui;

import java.awt.GridBagConstraints;
import java.util.HashMap;
import java.util.Map;

/**
 * gridy starts at -1, so the first nextLine() gives row 0, column 0 with that column's defaults.
 */
public class GridBag extends GridBagConstraints {
  public static final int EAST = GridBagConstraints.EAST;
  public static final int HORIZONTAL = GridBagConstraints.HORIZONTAL;

  private final Map<Integer, Integer> defaultAnchors = new HashMap<>();
  private final Map<Integer, Double> defaultWeightsX = new HashMap<>();
  private int defaultFill = NONE;

  public GridBag() {
    gridx = 0;
    gridy = -1;
  }

  public GridBag setDefaultAnchor(int column, int anchor) {
    defaultAnchors.put(column, anchor);
    return this;
  }

  public GridBag setDefaultWeightX(int column, double weight) {
    defaultWeightsX.put(column, weight);
    return this;
  }

  public GridBag setDefaultFill(int fill) {
    defaultFill = fill;
    return this;
  }

  public GridBag nextLine() {
    gridy++;
    gridx = 0;
    anchor = defaultAnchors.getOrDefault(gridx, CENTER);
    weightx = defaultWeightsX.getOrDefault(gridx, 0.0);
    fill = defaultFill;
    return this;
  }
}
