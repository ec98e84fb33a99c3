// Stand-in for the IDE platform's EnvironmentVariablesComponent: a labelled field holding environment variables.
package com.intellij.execution.configuration;

import com.intellij.openapi.ui.LabeledComponent;
import org.jetbrains.annotations.NotNull;

import javax.swing.JTextField;
import java.util.LinkedHashMap;
import java.util.Map;

public class EnvironmentVariablesComponent extends LabeledComponent<JTextField> {
  private EnvironmentVariablesData myData = EnvironmentVariablesData.DEFAULT;

  public EnvironmentVariablesComponent() {
    setComponent(new JTextField());
  }

  public @NotNull Map<String, String> getEnvs() {
    return new LinkedHashMap<>(myData.getEnvs());
  }

  public void setEnvs(@NotNull Map<String, String> envs) {
    myData = myData.with(envs);
    // Typed text is never parsed, so getEnvs gives only what code set; the platform component
    // reads its field.
    getComponent().setText(envs.toString());
  }

  public boolean isPassParentEnvs() {
    return myData.isPassParentEnvs();
  }

  public void setPassParentEnvs(boolean passParentEnvs) {
    myData = myData.with(passParentEnvs);
  }

  public @NotNull EnvironmentVariablesData getEnvData() {
    return myData;
  }

  public void setEnvData(@NotNull EnvironmentVariablesData data) {
    myData = data;
  }
}
