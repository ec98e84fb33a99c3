// Stand-in for the IDE platform's ActionPlaces: names of the places actions are shown.
package com.intellij.openapi.actionSystem;

public abstract class ActionPlaces {
  public static final String UNKNOWN = "unknown";
  public static final String ACTION_SEARCH = "GoToAction";
  public static final String POPUP_PREFIX = "popup@";

  public static String getPopupPlace(String place) { return place == null ? POPUP_PREFIX : POPUP_PREFIX + place; }

  public static boolean isPopupPlace(String place) { return place != null && (place.startsWith(POPUP_PREFIX) || place.endsWith("Popup")); }
}
