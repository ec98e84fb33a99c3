// Stand-in for the IDE platform's IntentionPreviewInfo: what an intention's preview shows.
package com.intellij.codeInsight.intention.preview;

public class IntentionPreviewInfo {
  public static final IntentionPreviewInfo EMPTY = new IntentionPreviewInfo();
  public static final IntentionPreviewInfo DIFF = new IntentionPreviewInfo();
}
