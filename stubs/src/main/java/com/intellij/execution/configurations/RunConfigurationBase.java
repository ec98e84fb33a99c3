// Stand-in for the IDE platform's RunConfigurationBase: a run configuration with a project, factory, name and copyable user data.
package com.intellij.execution.configurations;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolderBase;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.HashMap;
import java.util.Map;

/**
 * readExternal stays the interface's empty default here, so nothing is loaded from XML; the
 * platform base class reads its stored options there.
 */
public abstract class RunConfigurationBase<T> extends UserDataHolderBase implements RunConfiguration {
  private final Project myProject;
  private final ConfigurationFactory myFactory;
  private String myName;
  private Map<Key<?>, Object> myCopyableUserData = new HashMap<>();

  protected RunConfigurationBase(@NotNull Project project, @Nullable ConfigurationFactory factory, @Nullable String name) {
    myProject = project;
    myFactory = factory;
    myName = name;
  }

  @Override
  public ConfigurationFactory getFactory() {
    return myFactory;
  }

  @Override
  public @NotNull Project getProject() {
    return myProject;
  }

  @Override
  public @NotNull String getName() {
    return myName == null ? "" : myName;
  }

  @Override
  public void setName(String name) {
    myName = name;
  }

  @Override
  public @Nullable Icon getIcon() {
    return myFactory == null ? null : myFactory.getIcon();
  }

  @SuppressWarnings("unchecked")
  public <V> @Nullable V getCopyableUserData(@NotNull Key<V> key) {
    return (V)myCopyableUserData.get(key);
  }

  public <V> void putCopyableUserData(@NotNull Key<V> key, V value) {
    if (value == null) myCopyableUserData.remove(key);
    else myCopyableUserData.put(key, value);
  }

  @Override
  @SuppressWarnings("unchecked")
  public RunConfiguration clone() {
    try {
      RunConfigurationBase<T> copy = (RunConfigurationBase<T>)super.clone();
      copy.myCopyableUserData = new HashMap<>(myCopyableUserData);
      return copy;
    }
    catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public String toString() {
    return getName();
  }
}
