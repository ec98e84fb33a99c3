// Stand-in for the IDE platform's HtmlChunk: a piece of HTML built from text and tags.
package com.intellij.openapi.util.text;

import org.jetbrains.annotations.NotNull;

public class HtmlChunk {
  private final String myHtml;

  private HtmlChunk(@NotNull String html) {
    myHtml = html;
  }

  public static @NotNull HtmlChunk text(@NotNull String text) {
    return new HtmlChunk(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br/>"));
  }

  public static @NotNull HtmlChunk raw(@NotNull String html) {
    return new HtmlChunk(html);
  }

  public static @NotNull Element html() {
    return new Element("html", "");
  }

  public static @NotNull Element tag(@NotNull String tagName) {
    return new Element(tagName, "");
  }

  public @NotNull Element bold() {
    return new Element("b", myHtml);
  }

  public @NotNull Element wrapWith(@NotNull String tagName) {
    return new Element(tagName, myHtml);
  }

  public @NotNull Element wrapWith(@NotNull Element element) {
    return new Element(element.myTag, element.myInner + myHtml);
  }

  @Override
  public @NotNull String toString() {
    return myHtml;
  }

  public static class Element extends HtmlChunk {
    private final String myTag;
    private final String myInner;

    private Element(@NotNull String tag, @NotNull String inner) {
      super("<" + tag + ">" + inner + "</" + tag + ">");
      myTag = tag;
      myInner = inner;
    }

    public @NotNull Element child(@NotNull HtmlChunk chunk) {
      return new Element(myTag, myInner + chunk);
    }
  }
}
