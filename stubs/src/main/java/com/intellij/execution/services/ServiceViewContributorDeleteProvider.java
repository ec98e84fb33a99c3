// Stand-in for the IDE platform's ServiceViewContributorDeleteProvider: a delete provider that falls back to the view's own one.
package com.intellij.execution.services;

import com.intellij.ide.DeleteProvider;

public interface ServiceViewContributorDeleteProvider {
  void setFallbackProvider(DeleteProvider provider);
}
