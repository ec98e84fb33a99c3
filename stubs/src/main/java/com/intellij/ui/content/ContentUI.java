// Stand-in for the IDE platform's ContentUI: how a content manager lays its contents out (not used by the plain manager).
package com.intellij.ui.content;

public interface ContentUI {
}
