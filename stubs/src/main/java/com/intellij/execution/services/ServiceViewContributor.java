// Stand-in for the IDE platform's ServiceViewContributor: contributes services (nodes) to the Services view.
package com.intellij.execution.services;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;

import java.util.List;

public interface ServiceViewContributor<T> {
  ExtensionPointName<ServiceViewContributor<?>> CONTRIBUTOR_EP_NAME = ExtensionPointName.create("com.intellij.serviceViewContributor");

  ServiceViewDescriptor getViewDescriptor(Project project);

  List<T> getServices(Project project);

  ServiceViewDescriptor getServiceDescriptor(Project project, T service);
}
