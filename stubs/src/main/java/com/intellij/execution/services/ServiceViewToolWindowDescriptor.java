// Stand-in for the IDE platform's ServiceViewToolWindowDescriptor: names the tool window a contributor's nodes go to.
package com.intellij.execution.services;

import javax.swing.Icon;

public interface ServiceViewToolWindowDescriptor {
  String getToolWindowId();

  Icon getToolWindowIcon();

  String getStripeTitle();
}
