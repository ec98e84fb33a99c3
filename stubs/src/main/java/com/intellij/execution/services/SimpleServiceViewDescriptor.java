// Stand-in for the IDE platform's SimpleServiceViewDescriptor: a descriptor showing a name and an icon.
package com.intellij.execution.services;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.navigation.ItemPresentation;

import javax.swing.Icon;

public class SimpleServiceViewDescriptor implements ServiceViewDescriptor {
  private final String myName;
  private final Icon myIcon;
  private final String myId;

  public SimpleServiceViewDescriptor(String name, Icon icon) { this(name, icon, name); }

  public SimpleServiceViewDescriptor(String name, Icon icon, String id) {
    myName = name;
    myIcon = icon;
    myId = id;
  }

  @Override
  public ItemPresentation getPresentation() { return new PresentationData(myName, null, myIcon, null); }

  @Override
  public String getId() { return myId; }
}
