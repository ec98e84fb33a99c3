// Stand-in for the IDE platform's ServiceViewLazyContributor: marks a contributor whose children load on demand.
package com.intellij.execution.services;

public interface ServiceViewLazyContributor {
}
