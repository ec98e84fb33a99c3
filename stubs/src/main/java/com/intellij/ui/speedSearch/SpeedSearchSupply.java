// Stand-in for the IDE platform's SpeedSearchSupply: the speed search installed on a component, found through a client property.
package com.intellij.ui.speedSearch;

import javax.swing.JComponent;

public abstract class SpeedSearchSupply {
  private static final String SUPPLY_KEY = "SpeedSearchSupply.SUPPLY";

  public static SpeedSearchSupply getSupply(JComponent component) {
    return getSupply(component, false);
  }

  public static SpeedSearchSupply getSupply(JComponent component, boolean evenIfInactive) {
    Object supply = component.getClientProperty(SUPPLY_KEY);
    return supply instanceof SpeedSearchSupply ? (SpeedSearchSupply)supply : null;
  }

  protected void installSupplyTo(JComponent component) {
    component.putClientProperty(SUPPLY_KEY, this);
  }

  public abstract void findAndSelectElement(String searchQuery);
}
