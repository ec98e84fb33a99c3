// Stand-in for the IDE platform's UserActivityProviderComponent: marks a component that reports its own user activity.
package com.intellij.ui;

public interface UserActivityProviderComponent {
}
