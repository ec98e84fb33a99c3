// Stand-in for the IDE platform's DumbAware: marks something usable while indexes are being built.
package com.intellij.openapi.project;

public interface DumbAware {
}
