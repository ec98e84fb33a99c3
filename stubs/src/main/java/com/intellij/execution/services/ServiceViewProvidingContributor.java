// Stand-in for the IDE platform's ServiceViewProvidingContributor: a contributor that is itself a service node with children.
package com.intellij.execution.services;

public interface ServiceViewProvidingContributor<T, S> extends ServiceViewContributor<T> {
  S asService();
}
