// Stand-in for the IDE platform's SingletonDeploymentSourceType: a source type with exactly one source.
package com.intellij.remoteServer.configuration.deployment;

import javax.swing.Icon;

public abstract class SingletonDeploymentSourceType extends DeploymentSourceType<DeploymentSource> {
  private final String myPresentableName;
  private final Icon myIcon;
  private final DeploymentSource mySource = new DeploymentSource() {
    @Override
    public DeploymentSourceType<?> getType() { return SingletonDeploymentSourceType.this; }

    @Override
    public String getPresentableName() { return myPresentableName; }

    @Override
    public Icon getIcon() { return myIcon; }
  };

  protected SingletonDeploymentSourceType(String id, String name, Icon icon) {
    super(id);
    myPresentableName = name;
    myIcon = icon;
  }

  public DeploymentSource getSingletonSource() { return mySource; }

  public String getPresentableName() { return myPresentableName; }

  public Icon getIcon() { return myIcon; }
}
