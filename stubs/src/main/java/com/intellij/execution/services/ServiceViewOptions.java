// Stand-in for the IDE platform's ServiceViewOptions: the display options of the Services view.
package com.intellij.execution.services;

public interface ServiceViewOptions {
}
