// Stand-in for the IDE platform's SearchableConfigurable: a settings page with an id.
package com.intellij.openapi.options;

public interface SearchableConfigurable extends Configurable {
  String getId();

  default Runnable enableSearch(String option) {
    return null;
  }
}
