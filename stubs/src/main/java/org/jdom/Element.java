// Stand-in for the XML Element of the jdom library the IDE platform bundles: a name, attributes and child elements.
package org.jdom;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Element {
  private String myName;
  private final Map<String, String> myAttributes = new LinkedHashMap<>();
  private final List<Element> myChildren = new ArrayList<>();

  public Element(@NotNull String name) {
    myName = name;
  }

  public @NotNull String getName() {
    return myName;
  }

  public @NotNull Element setName(@NotNull String name) {
    myName = name;
    return this;
  }

  public @Nullable String getAttributeValue(@NotNull String name) {
    return myAttributes.get(name);
  }

  public @Nullable String getAttributeValue(@NotNull String name, @Nullable String defaultValue) {
    return myAttributes.getOrDefault(name, defaultValue);
  }

  public @NotNull Element setAttribute(@NotNull String name, @NotNull String value) {
    myAttributes.put(name, value);
    return this;
  }

  /**
   * A new copy each call, unlike jdom's live list.
   */
  public @NotNull List<Attribute> getAttributes() {
    List<Attribute> result = new ArrayList<>();
    for (Map.Entry<String, String> entry : myAttributes.entrySet()) result.add(new Attribute(entry.getKey(), entry.getValue()));
    return result;
  }

  public boolean removeAttribute(@NotNull String name) {
    return myAttributes.remove(name) != null;
  }

  public @Nullable Element getChild(@NotNull String name) {
    for (Element child : myChildren) {
      if (child.myName.equals(name)) return child;
    }
    return null;
  }

  public @NotNull List<Element> getChildren() {
    return myChildren;
  }

  public @NotNull List<Element> getChildren(@NotNull String name) {
    List<Element> result = new ArrayList<>();
    for (Element child : myChildren) {
      if (child.myName.equals(name)) result.add(child);
    }
    return result;
  }

  /**
   * Unlike jdom, which rejects a child that already has a parent, this adds any element and sets
   * no parent.
   */
  public @NotNull Element addContent(@NotNull Element child) {
    myChildren.add(child);
    return this;
  }
}
