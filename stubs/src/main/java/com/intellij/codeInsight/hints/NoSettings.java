// Stand-in for the IDE platform's NoSettings: the settings of an inlay provider that has none.
package com.intellij.codeInsight.hints;

public class NoSettings {
}
